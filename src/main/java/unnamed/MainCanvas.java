/*
 * Runs the game loop on a full-screen canvas that also serves as its Runnable. The constructor
 * takes over the display and stores screen size and view offsets in a GameState shared with every
 * scene. run() builds the scene chosen by sceneId, then on each pass updates and renders it, polls
 * input at intervals and flushes only on request. When the scene finishes, run() drops it so the
 * next pass builds a new one. Key and touch callbacks leave one pending key, under the canvas
 * lock, for the loop to read and clear.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable
{
	private long 			frameDelay;
	private int 			frameCounter;
  /**
   * Holds only the latest key or mapped touch; 0 means none and is restored after each poll.
   */
  private int			  pendingKey;
  /**
   * Counts input polls; the 101st poll triggers a garbage collection.
   */
  private short		  gcCounter;
	/**
	 * Static so dispatchStateChange can reach the active scene; null means the next pass builds a
	 * scene from sceneId.
	 */
	private static Screen currentScene = null;

  private GameState screenInfo = null;

  private boolean finished;	
  public byte sceneId = 0;
    
  public MainCanvas(Display p_display)
  {
    super(false);
    
    p_display.setCurrent(this);
    
    setFullScreenMode(true);
    
    this.gcCounter = 0;
    this.sceneId = 1;

    screenInfo = new GameState();
    screenInfo.reset();
    
    getGraphics();
    
    this.frameDelay = 32L;
    this.frameCounter = 0;	
    this.finished = false;	
    
    initScreenLayout();
  }
  
  private void initScreenLayout()
  {
    // Adjust view window.
    screenInfo.screenWidth = (short)getWidth();
    screenInfo.screenHeight = (short)getHeight();
    
    // Centres a 240-wide view: a width of 320 gives offsetX (320-240)/2 = 40, while widths up to
    // 176 leave offsetX unchanged.
    if(screenInfo.screenWidth > 176)
    {
      screenInfo.offsetX = (short)((screenInfo.screenWidth - 240) / 2);
    }
    // Centres a 274-high view: a height of 208 gives (208-274)/2 = -33, and heights up to 195 or
    // from 220 to 274 leave offsetY unchanged.
    if(screenInfo.screenHeight > 195 && screenInfo.screenHeight < 220)              
    {
      screenInfo.offsetY = (short)((screenInfo.screenHeight - 274) / 2);
    }
    else if(screenInfo.screenHeight > 274)
    {
      screenInfo.offsetY = (short)((screenInfo.screenHeight - 274) / 2);
    }
  }
  
  private void exitGame()
  {
    this.finished = true;
    GameMIDlet.instance.exit();
  }
  
  /**
   * Set through requestRepaint and cleared by run after flushGraphics, so the back buffer reaches
   * the screen only on passes that asked for it.
   */
  private static boolean repaintRequested;
  
  public static void requestRepaint()
  {
    repaintRequested = true;
  }
  
	/**
	 * Overwrites any unread key, so only the last press between polls reaches the scene.
	 */
	public final synchronized void keyPressed(int p_keyCode)
	{
    pendingKey = p_keyCode;	
	}

	public final void pointerPressed(int p_xPos, int p_yPos)
	{
	}

	public final synchronized void pointerReleased(int p_xPos, int p_yPos)
	{
    // Each buttonBounds row is {left, top, right, bottom}, inclusive; the checks run in order, so
    // overlapping areas take the last match, and a point outside all four leaves pendingKey
    // unchanged.
    if(p_xPos >= GameConfig.buttonBounds[0][0] && p_xPos <= GameConfig.buttonBounds[0][2] && p_yPos >= GameConfig.buttonBounds[0][1] && p_yPos <= GameConfig.buttonBounds[0][3])
    {
      pendingKey = GameConfig.keyWeapon;
    }
    if(p_xPos >= GameConfig.buttonBounds[1][0] && p_xPos <= GameConfig.buttonBounds[1][2] && p_yPos >= GameConfig.buttonBounds[1][1] && p_yPos <= GameConfig.buttonBounds[1][3])
    {
      pendingKey = GameConfig.keyMenu;
    }
    if(p_xPos >= GameConfig.buttonBounds[2][0] && p_xPos <= GameConfig.buttonBounds[2][2] && p_yPos >= GameConfig.buttonBounds[2][1] && p_yPos <= GameConfig.buttonBounds[2][3])
    {
      pendingKey = -8;
    }
    if(p_xPos >= GameConfig.buttonBounds[3][0] && p_xPos <= GameConfig.buttonBounds[3][2] && p_yPos >= GameConfig.buttonBounds[3][1] && p_yPos <= GameConfig.buttonBounds[3][3])
    {
      pendingKey = -9;
    }    
	}

	public final void pointerDragged(int p_xPos, int p_yPos)
	{

	}  
  
	public final void run()
	{    
    Graphics graph = getGraphics();

		while(!this.finished)
		{
      // A newly built scene is first updated on the following pass; an unknown sceneId builds
      // nothing and the loop keeps retrying.
      if(currentScene == null)
      {
        switch(sceneId)
        {
          case 1:          
            currentScene = new SplashScreen(graph, screenInfo);                      
            break;
          case 2:
            currentScene = new MenuScene(screenInfo);
            break;
          case 3:
            currentScene = new MainMenuScreen(graph, screenInfo);
            currentScene.onStateChange(3);
            break;
          case 6:
            currentScene = new StageScene(graph, screenInfo);
            break;
          case 7:
            currentScene = new PlayScreen(graph, screenInfo);
            break;
          case 8:
            currentScene = new TitleScreen(screenInfo);
            break;
          case 50:
            // Sets finished, so the loop ends after this pass's sleep.
            exitGame();
            break;
          default:
            break;
        }
      }
      else
      {                
        frameCounter++;
        
        // Input is handled once every frameLimit + 1 passes, while update and render run on every
        // pass.
        if(frameCounter > GameConfig.frameLimit)
        {
          // Read and cleared together, so a key that arrives meanwhile waits for the next poll.
          int key;
          synchronized(this) { key = pendingKey; pendingKey = 0; }
          currentScene.handleInput(this.getKeyStates(), key);
          frameCounter = 0;
          
          if(gcCounter++ >= 100)
          {
            System.gc();
            gcCounter = 0;
          }          
        }
        
        currentScene.update();
        currentScene.render(graph);
        
        if(repaintRequested)
        {
          flushGraphics();
          repaintRequested = false;
        }
        
        if(currentScene.isFinished())
        {
          // 999 keeps the current scene id.
          if(currentScene.getResult() != 999)
          {
            sceneId = currentScene.getResult();
          }
          
          // Dropping the scene makes the next pass build one from sceneId, so a 999 result
          // rebuilds the same scene afresh.
          currentScene = null;
          System.gc();
        }
      }
      
			try { Thread.sleep(frameDelay); } 
      catch(InterruptedException e) { e.printStackTrace(); }
		}
	}

  /**
   * Forwards the value only while a scene exists and returns false in every case.
   */
  public static boolean dispatchStateChange(int value)
  {
    if(currentScene != null)
    {
      currentScene.onStateChange(value);
    }
    
    return false;
  }
}
