/*
 * Shows one speech bubble as a state machine. setup stores the screen state, background, font and
 * sprite source and sets state 1. tick then loads the sprites, slides the bubble in, plays an
 * optional effect, and later slides it out. render prints the text one character per call and
 * pages it to the text box width, and handleKey moves to the next page on fire. The bubble sets
 * finished once it has slid fully off its side.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class SpeechBubble extends Effect
{
  private Stage spriteDatabase;
  private GameState gameState;
  private Image background;
  public byte side = 0; // 0 = left-side, 1 = right-side
  public String mainSpriteName; // Main sprite name
  public Sprite mainSprite;
  public String effectSpriteName; // Effect sprite name
  public byte frameIndex = 0;
  /**
   * Each effect frame is held for two ticks; -1 hides the sprite, so frames 0, 1 and 2 play and
   * are followed by two blank ticks.
   */
  public byte[] frameSequence = {0, 0, 1, 1, 2, 2, -1, -1};
  public Sprite effectSprite;
  public short effectOffset[] = {0, 0};
  public Sprite arrowSprite;
  /**
   * Steps sum to zero, so the arrow moves three pixels down and back to its start every six ticks.
   */
  public byte arrowBounce[] = {1, 1, 1, -1, -1, -1};
  public byte arrowIndex = 0;
  /**
   * Index in fullText of the next character to print; it carries across pages and is never reset.
   */
  public short textIndex = 0;
  public StringBuffer fullText = new StringBuffer();
  public StringBuffer shownText = new StringBuffer();  
  public String currentText;
  private Font font;
  /**
   * Stays 0, where tick and handleKey do nothing, until setup sets it to 1.
   */
  private byte state = 0;
  
  public SpeechBubble(DataInputStream d)
  {    
    readData(d);
  }

  private void readData(DataInputStream d)
  {
    // Fields are read in a fixed order: side byte, main and effect sprite names, two effect offset
    // shorts, one ignored byte, then the text; an IOException stops reading, leaving later fields
    // at their defaults and the arrow unloaded.
    try 
    {
      side = d.readByte();
      mainSpriteName = d.readUTF();
      effectSpriteName = d.readUTF();
      effectOffset[0] = d.readShort();
      effectOffset[1] = d.readShort();
      d.readByte(); // skipped
      fullText.append(d.readUTF());
      
      arrowSprite = new Sprite(Image.createImage("/images/arrow_2.png"));
      arrowSprite.setVisible(false);
    } 
    catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  public final void handleKey(int p_keyNumber, int p_keyCode)
  {
    // Any direction bit returns before fire is checked, so fire held together with a direction
    // does nothing.
    if((p_keyNumber & GameCanvas.UP_PRESSED) != 0) 
    {
      return;
    }            
    if((p_keyNumber & GameCanvas.DOWN_PRESSED) != 0) 
    {
      return;
    }            
    if((p_keyNumber & GameCanvas.LEFT_PRESSED) != 0) 
    {
      return;
    }            
    if((p_keyNumber & GameCanvas.RIGHT_PRESSED) != 0) 
    {
      return;
    }            
    if((p_keyNumber & GameCanvas.FIRE_PRESSED) != 0) 
    {
      // Fire acts only while waiting with the arrow shown; in every other state it is ignored.
      if(state == 6)
      {
        // textIndex equal to the text length means every character is printed, so the bubble
        // slides out; otherwise the next page starts at the character that did not fit.
        if(textIndex == fullText.length())
        {
          state = 7;
        }
        else
        {
          // Clear the shown page before printing the next one.
          shownText.delete(0, shownText.length());
          state = 5; // Print next page.
          arrowSprite.setVisible(false);          
        }        
      }
      return;
    }        
  }

  public final void tick()
  {
    switch(this.state)
    {
      case 1: // Setup.
        this.mainSprite = spriteDatabase.getStaticSprite(mainSpriteName);
        
        if(effectSpriteName != null && effectSpriteName.length() > 0)
        {
          this.effectSprite = spriteDatabase.getTiledSprite(effectSpriteName);
        }
              
        // Set initial position.
        if(side == 0)
        {
          mainSprite.setTransform(Sprite.TRANS_NONE);
          // Starts fully left of the view, with its bottom edge at row 2 plus 80.
          mainSprite.setPosition(gameState.offsetX - mainSprite.getWidth(), gameState.offsetY + GameConfig.layoutRows[2] + 80 - mainSprite.getHeight());
          
          if(effectSprite != null)
          {
            effectSprite.setTransform(Sprite.TRANS_NONE);
            effectSprite.setVisible(false);
          }
        }
        else
        {
          mainSprite.setTransform(Sprite.TRANS_MIRROR);
          // Starts with its left edge one width beyond the right edge of the 240-wide view.
          mainSprite.setPosition(gameState.offsetX + 240 + mainSprite.getWidth(), gameState.offsetY + GameConfig.layoutRows[2] + 80 - mainSprite.getHeight());
          
          if(effectSprite != null)
          {
            effectSprite.setTransform(Sprite.TRANS_MIRROR);
            effectSprite.setVisible(false);
          }
        }              
        
        state = 2;
        break;
      case 2: // Sliding in.
        // Speech bubbles slide in from their side into position.
        if(side == 0)
        {
          // Moves 30 px per tick and snaps to offsetX on the tick it passes it; a 100-wide sprite
          // starts at offsetX - 100, reaches offsetX + 20 after four ticks and snaps back.
          mainSprite.setPosition(mainSprite.getX() + 30, mainSprite.getY());
          
          if(mainSprite.getX() >= gameState.offsetX)
          {
            mainSprite.setPosition(gameState.offsetX, mainSprite.getY());
            
            if(effectSprite != null)
            {
              effectSprite.setTransform(Sprite.TRANS_NONE);
              effectSprite.setFrame(0);
              effectSprite.setPosition(mainSprite.getX() + effectOffset[0], mainSprite.getY() + effectOffset[1]);
              effectSprite.setVisible(true);
              frameIndex = 0;
              state = 4;
            }
            else
            {
              state = 5;
            }
          }
        }
        else
        {
          mainSprite.setPosition(mainSprite.getX() - 30, mainSprite.getY());
          
          // The target keeps the sprite's right edge on the view's right edge at offsetX + 240.
          if(mainSprite.getX() <= gameState.offsetX + 240 - mainSprite.getWidth())
          {
            mainSprite.setPosition(gameState.offsetX + 240 - mainSprite.getWidth(), mainSprite.getY());
            
            if(effectSprite != null)
            {
              effectSprite.setTransform(Sprite.TRANS_MIRROR);
              effectSprite.setFrame(0);
              // The horizontal offset is measured from the bubble's right edge, so the effect
              // mirrors its left-side position.
              effectSprite.setPosition(mainSprite.getX() + (mainSprite.getWidth() - effectOffset[0] - effectSprite.getWidth()), mainSprite.getY() + effectOffset[1]);
              effectSprite.setVisible(true);
              frameIndex = 0;
              state = 4;
            }
            else
            {
              state = 5;
            }
          }
        }
        break;
      case 3:
        break;
      case 4: // Effect Animating.
        // Each tick shows one entry; after the eighth the sprite is hidden and printing starts.
        if(frameIndex < frameSequence.length)
        {
          if(frameSequence[frameIndex] != -1)
          {
            effectSprite.setVisible(true);
            effectSprite.setFrame(frameSequence[frameIndex]);
          }
          else
          {
            effectSprite.setVisible(false);
          }
          
          frameIndex++;
          break;
        }
        else
        {
          if(side == 0)
          {
            
          }
          state = 5;
          effectSprite.setVisible(false);
        }
        break;
      case 5: // Printing text.                        
        break;
      case 6: // Text printed, loop arrow bounce.
        // The arrow only appears after the current page of the speech is finished and requires user input to continue.
        arrowSprite.setPosition(arrowSprite.getX(), arrowSprite.getY() + arrowBounce[arrowIndex]);
        
        arrowIndex++;
        
        if(arrowIndex == arrowBounce.length)
        {
          arrowIndex = 0;
        }            
        break;
      case 7: // Finishing.
        // All speech bubbles slide back to where they came from.
        if(side == 0)
        {
          mainSprite.setPosition(mainSprite.getX() - 30, mainSprite.getY());
          
          // Finishes once the sprite is back at or beyond the position it started from, one full
          // width outside the view.
          if(mainSprite.getX() <= gameState.offsetX - mainSprite.getWidth())
          {
            finished = true;
          }
        }
        else
        {
          mainSprite.setPosition(mainSprite.getX() + 30, mainSprite.getY());
          
          if(mainSprite.getX() >= gameState.offsetX + 240 + mainSprite.getWidth())
          {
            finished = true;
          }            
        }            
        break;
      default:
        break;
    }
  }
  
  public final void render(Graphics p_graph, int p_xStart, int p_yStart)
  {
    // Clip keeps drawing inside the background at the given origin; it is reset to the whole
    // screen at the end.
    p_graph.setClip(p_xStart, p_yStart, background.getWidth(), background.getHeight());
        
    p_graph.drawImage(background, p_xStart, p_yStart, Graphics.LEFT | Graphics.TOP);
    
    // Printing is driven by render rather than tick, so one character is added per render call.
    if(this.state == 5) // Printing text.
    {
      shownText.append(fullText.charAt(textIndex));
      currentText = shownText.toString();

      // A character that overflows the box width is removed and textIndex stays on it, so it opens
      // the next page.
      if(font.stringWidth(currentText) > GameConfig.textBoxRect[2])
      {
        shownText.deleteCharAt(shownText.length() - 1);
        state = 6;  
        // The arrow sits 5 px right of the text box and 25 px below its top.
        arrowSprite.setPosition(p_xStart + GameConfig.textBoxRect[0] + GameConfig.textBoxRect[2] + 5, p_yStart + GameConfig.textBoxRect[1] + 25);
        arrowSprite.setVisible(true);
      }
      else
      {
        textIndex++;
        
        // With the text "Hi" fitting the box, two calls print both characters and textIndex
        // reaches 2, the length, ending the text.
        if(textIndex >= fullText.length()) // Done printing text.
        {
          state = 6;              
          arrowSprite.setPosition(p_xStart + GameConfig.textBoxRect[0] + GameConfig.textBoxRect[2] + 5, p_yStart + GameConfig.textBoxRect[1] + 25);
          arrowSprite.setVisible(true);          
        }
      }
      
      currentText = shownText.toString();
    }
        
    // State 1 is skipped because mainSprite is only loaded by the first tick after setup.
    if(this.state != 1)
    {
      this.mainSprite.paint(p_graph);
      
      if(effectSprite != null)
      {
        this.effectSprite.paint(p_graph);
      }
      
      if(currentText != null)
      {            
        p_graph.setColor(255, 255, 255);
        p_graph.drawString(currentText, p_xStart + GameConfig.textBoxRect[0], p_yStart + GameConfig.layoutRows[2] + 95, Graphics.LEFT | Graphics.TOP);
      }
      
      this.arrowSprite.paint(p_graph);
    }
    
    p_graph.setClip(0, 0, gameState.screenWidth, gameState.screenHeight);
  }
    
  /**
   * Must be called before tick or render: render reads background, font and gameState, and tick
   * reads the sprite source.
   */
  public final void setup(Image p_background, Font p_font, GameState p_gameState, Stage p_spriteDatabase)
  {
    gameState = p_gameState;
    background = p_background;
    spriteDatabase = p_spriteDatabase;
    font = p_font;
    state = 1;        
    active = true;
    removable = true;
  }    
}
