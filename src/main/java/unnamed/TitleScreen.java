/*
 * Shows a continue prompt with a two-way choice over a background sprite and plays a one-shot MIDI
 * tune loaded at construction. A phase byte sequences it: 21 fades in from black, 1 lets left and
 * right toggle the choice and fire confirm it, 23 fades out to black, and 6 makes the next update
 * stop the music and report finished. Phases 20 and 22 are white versions of the two fades. Fades
 * advance only as frames are painted. resultCode is 7, with continueFlag set, for choice 1, and 3
 * otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class TitleScreen extends Screen {
	
	public Image alphaWhite, alphaBlack;
	public SoundPlayer continueMusic;
	private Screen subScreen = null;
	private GameState gameState = null;
	private LayerManager layers;
	private Sprite againSprite, continueSprite, choiceSprite;
	private short selection = 0;
	private boolean finished = false;
	private int frameCounter;
	/**
	 * nextPhase is the phase a fade moves to when its counter wraps back to 0.
	 */
	private byte phase = 0, nextPhase = 0, resultCode = 0;
	
	public TitleScreen(GameState gs) {
		gameState = gs;
		frameCounter = 0;
		phase = 21;
		nextPhase = 1;
		layers = new LayerManager();
		layers.setViewWindow(0, 0, 240, 274);
		loadAssets();
	}
	
	private void loadAssets() {
		
		try {
			continueMusic = new SoundPlayer("/sounds/continue.mid", "audio/midi");
			alphaWhite = Image.createImage("/images/alpha_w.png");
			alphaBlack = Image.createImage("/images/alpha_b.png");
			
			Image image = Image.createImage("/images/again.png");
			againSprite = new Sprite(image, image.getWidth(), image.getHeight());
			
			image = Image.createImage("/images/continue_w.png");
			continueSprite = new Sprite(image, image.getWidth(), image.getHeight());
		
			image = Image.createImage("/images/yn.png");
			choiceSprite = new Sprite(image, image.getWidth(), image.getHeight()/4);
			
		} catch(IOException e) {
			System.err.println("Failed loading images! 1");
		}
		
		layers.append(againSprite);
		// Shift binds looser than subtraction, so y is (274 - height) / 2, which centres the
		// sprite vertically in the 274-pixel view.
		againSprite.setPosition(0, 274 - againSprite.getHeight() >> 1);
		continueSprite.setPosition(gameState.offsetX + GameConfig.continueOffsets[0], gameState.offsetY + GameConfig.continueOffsets[1]);
		continueMusic.setLoop(false);
        continueMusic.setVolume(gameState.volume);
        continueMusic.play(1);
	}
	
	public final boolean handleInput(int keys, int code) {
		
		if((keys & GameCanvas.UP_PRESSED) != 0 ||
		   (keys & GameCanvas.DOWN_PRESSED) != 0) {
			//does nothing
		} else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			if(phase == 1) {
				selection--;
				if(selection < 0) selection = 1;
			}
		} else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			if(phase == 1) {
				selection++;
				if(selection > 1) selection = 0;
			}
		} else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
			if(phase == 1) {
				
				// The counter is reset so the fade-out's first frame paints the scene before
				// darkening it.
				frameCounter = 0;
				phase = 23;
				nextPhase = 6;
				if(selection == 1) {
					gameState.continueFlag = true;
					resultCode = 7;
				} else {
					gameState.continueFlag = false;
					resultCode = 3;
				}
			}
		}
		
		return false;
	}
	
	public final boolean update() {
		if(phase == 6) markFinished();
		return false;
	}

	public final boolean render(Graphics g) {
		if(subScreen != null) {
			subScreen.render(g);
		} else {
			if(phase == 22) {
				// The scene is painted only on a fade-out's first frame; each later frame adds
				// another overlay on top, over 8 frames for white or 5 for black.
				if(frameCounter == 0) layers.paint(g, gameState.offsetX, gameState.offsetY);
				g.drawImage(alphaWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				
				frameCounter = advanceFrame(frameCounter, 8);
				if(frameCounter == 0) phase = nextPhase;
			} else if(phase == 23) {
				if(frameCounter == 0) layers.paint(g, gameState.offsetX, gameState.offsetY);
				g.drawImage(alphaBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				
				frameCounter = advanceFrame(frameCounter, 5);
				if(frameCounter == 0) phase = nextPhase;
			} else if(phase == 20) {
				layers.paint(g, gameState.offsetX, gameState.offsetY);
				
				// Draws 5 - frameCounter overlays: five at counter 0, one at 4, none at 5. The
				// scene brightens over six frames before the phase changes.
				for(int l = 6; (l-frameCounter) > 1; l--) {
					g.drawImage(alphaWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				
				frameCounter = advanceFrame(frameCounter, 6);
				MainCanvas.requestRepaint();
				if(frameCounter == 0) phase = nextPhase;
			} else if(phase == 21) {
				layers.paint(g, gameState.offsetX, gameState.offsetY);
				
				for(int l = 6; (l-frameCounter) > 1; l--) {
					g.drawImage(alphaBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				
				frameCounter = advanceFrame(frameCounter, 6);
				MainCanvas.requestRepaint();
				if(frameCounter == 0) phase = nextPhase;
			} else if(phase == 1) {
				layers.paint(g, gameState.offsetX, gameState.offsetY);
				continueSprite.paint(g);
				
				// The first choice frame sits 35 px right of the prompt and 15 px below it, and
				// the second sits 75 px further right. Frames 2 and 3 mark the chosen slot (left
				// for 1, right for 0), and frames 0 and 1 mark the other slot.
				choiceSprite.setPosition(continueSprite.getX() + 35, continueSprite.getY() + continueSprite.getHeight() + 15);
				
				if(selection == 1) choiceSprite.setFrame(2);
				else choiceSprite.setFrame(0);
				choiceSprite.paint(g);
				
				choiceSprite.setPosition(choiceSprite.getX() + 75, choiceSprite.getY());
				if(selection == 0) choiceSprite.setFrame(3);
				else choiceSprite.setFrame(1);
				choiceSprite.paint(g);
				
				MainCanvas.requestRepaint();
			}
		}
		
		return false;
	}
	
	private void markFinished() {
		finished = true;
		continueMusic.stop();
	}
	
	public final boolean isFinished() {
		return finished;
	}
	public final byte getResult() {
		return resultCode;
	}
	
	public final void onStateChange(int i) {
		switch(i) {
			case 10:
			case 11:
				continueMusic.setVolume(gameState.volume);
				break;
		}
	}
	
	/**
	 * Returns index + 1, wrapping to 0 at limit; with limit 6 the sequence runs 1 to 5, then 0.
	 */
	private static short advanceFrame(int index, int limit) {
		index++;
		if(index >= limit) index = 0;
		return (short) index;
	}
}
