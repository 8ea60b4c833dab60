package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows the start/win banner over the stage background and, for banner
 * frame 1, darkens the screen with the alpha overlay afterwards.
 *
 */

public final class StartWinAnimation extends Effect {
	//the game state
	private GameState gameState;

	//state references
	private byte frame = 0; //banner frame read from the map
	/**
	 * The number of overlay copies drawn in the current frame. It grows by one on every drawWin
	 * call while state is 4.
	 */
	private byte pulseCount = 0; //number of overlay passes
	private byte state = 0; //current state
	private Image background; //the background of the stage
	private Sprite alphaOverlay; //the alpha overlay
	private Sprite winBanner; //the start/win banner

	public StartWinAnimation(DataInputStream dis) {
		readFrame(dis);
	}

	private void readFrame(DataInputStream dis) {			
		try{
			//get the frame to be drawn for the banner
			this.frame = dis.readByte();						
		} catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	public final void handleKey(int key, int code) {
		//no control for this action
	}

	/**
	 * State 1 picks the path from the banner frame: frame 0 leads to state 2 and finishes, frame 1
	 * leads to state 3 and the overlay passes. The sleeps block the calling thread.
	 */
	public final void tick() {
		switch(state) {
		case 1:
			if(frame == 0){
				state = 2;

			}else if(frame == 1){
				state = 3;
			}	

			break;

			//hold the banner, then finish
		case 2:
			try {
				//wait for 2 seconds
				Thread.sleep(2000);
			} catch(InterruptedException ie) { }

			//reset the states
			alphaOverlay = null;
			winBanner = null;
			finished = true;

			break;

			//hold the banner, then start the overlay passes
		case 3:
			try {
				//wait for 5 seconds
				Thread.sleep(5000);
			} catch(InterruptedException ie) { }

			state = 4;

			break;			
		default:
			break;
		}
	}

	/**
	 * Requires start to have run, because background and winBanner are dereferenced here.
	 */
	public final void render(Graphics g, int x, int y) {
		//draw current image as background
		g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);

		winBanner.paint(g);

		if(state == 4){
			//draw the overlay once per finished pass
			for(int i=0; i < pulseCount ; i++){
				alphaOverlay.setPosition(x, y);

				alphaOverlay.paint(g);
			}

			//count the passes
			pulseCount++;

			//after 5 passes, finish
			if(pulseCount > 5){
				//reset the states
				alphaOverlay = null;
				winBanner = null;
				finished = true;	
			}		
		}
	}

	public final void start(Image background, GameState gameState) {
		this.gameState = gameState;
		this.background = background;

		state = 1;

		try {
			//create the alpha overlay
			Image img = Image.createImage("/images/alpha_b.png");

			alphaOverlay = new Sprite(img,img.getWidth() ,img.getHeight());

			//create the banner image
			img = Image.createImage("/images/start_win.png");

			// The banner image holds two frames side by side, so each frame is half its width.
			winBanner = new Sprite(img, (img.getWidth()/2), img.getHeight());
			winBanner.setFrame(frame);

			// The banner is centred horizontally on the background and vertically within a
			// 160-pixel band below the screen offset.
			winBanner.setPosition(	gameState.offsetX+ (((background.getWidth() - winBanner.getWidth())) >> 1), 
					gameState.offsetY+ GameConfig.screenOffsets[1]+ ((160 - winBanner.getHeight()) >> 1)	);

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		active = true;
		removable = true;
	}
}
