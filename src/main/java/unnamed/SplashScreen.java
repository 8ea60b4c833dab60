/*
 * Shows an animated logo before the menu. The constructor opens the InjectScreen overlay first; a
 * key that closes it starts the logo sound and a fade in from white into state 2. update steps the
 * seventeen-frame logo strip until the last frame, sleeps two seconds, then fades out to white
 * into state 6. There it finishes with result 2.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// =====================================================================
//  SplashScreen – logo animation shown before the main menu.
// =====================================================================
public final class SplashScreen extends Screen {

	// ------------------------------------------------------------------
	//  Public assets
	// ------------------------------------------------------------------
	public Image    fadeWhite;
	public Image    fadeBlack;

	public InjectScreen menuView;

	public SoundPlayer logoSound;

	private Screen      activeScreen = null;
	private GameState   gameContext   = null;
	private LayerManager layers;
	private Sprite       logoSprite;

	/**
	 * A startTime of 0 means the frame timer is not running.
	 */
	private long startTime = 0, now = 0;
	private boolean finished = false;
	private int     frameStep;
	// 2 logo animation, 6 done, 20/21 fade in from white/black,
	// 22/23 fade out to white/black
	private byte    state    = 0;
	/** State to enter once a fade wraps to 0. */
	private byte    nextState = 0;
	private byte    result   = 0;

	// ------------------------------------------------------------------
	//  Constructor
	// ------------------------------------------------------------------
	public SplashScreen(Graphics g, GameState gameState) {
		gameContext = gameState;
		// Created before loadAssets, which shows it right away.
		menuView = new InjectScreen(g, gameState);
		layers = new LayerManager();
		layers.setViewWindow(0, 0, 240, 274);
		frameStep = 0;
		loadAssets();
	}

	// ------------------------------------------------------------------
	//  Asset loading
	// ------------------------------------------------------------------
	private void loadAssets() {
		try {
			logoSound = new SoundPlayer("/sounds/logo.mid", "audio/midi");
			fadeWhite  = Image.createImage("/images/alpha_w.png");
			fadeBlack  = Image.createImage("/images/alpha_b.png");
			Image logoImg = Image.createImage("/images/logo.png");
			// The logo image is a horizontal strip of 17 equal frames.
			logoSprite = new Sprite(logoImg, logoImg.getWidth() / 17, logoImg.getHeight());
		} catch (IOException e) {
			// Errors are printed and setup continues after the try.
			System.err.println("Failed loading images! 1");
		}

		layers.append(logoSprite);
		// Centred in the 240 by 274 view window.
		logoSprite.setPosition(
				(240 - logoSprite.getWidth()) / 2,
				(274 - logoSprite.getHeight()) / 2);
		logoSprite.setFrame(0);
		logoSound.setLoop(false);
		logoSound.setVolume(gameContext.volume);
		// Full-screen overlay shown first; state stays 0, so update and render do nothing else
		// until it closes.
		menuView.show((short) 3, (short) 1,
				-1,-1,0,0, gameContext.screenWidth,gameContext.screenHeight);
	}

	// ------------------------------------------------------------------
	//  Input
	// ------------------------------------------------------------------
	public boolean handleInput(int key, int action) {
		// Closing the overlay is what starts the logo sequence.
		if (menuView.active) {
			menuView.handleInput(key, action);
			if (!menuView.active) {
				state    = 20;
				nextState = 2;
				logoSound.play(1);
			}
			return false;
		}

		return false;
	}

	// ------------------------------------------------------------------
	//  Main logic update
	// ------------------------------------------------------------------
	public boolean update() {

		if (menuView.active) return false;

		if (state == 2) {
			// On the last frame the thread sleeps two seconds, blocking the caller's loop, then a
			// fade out to white begins.
			if (logoSprite.getFrame() == logoSprite.getFrameSequenceLength() - 1) {
				try { Thread.sleep(2000L); } catch (InterruptedException e) {}
				frameStep = 0;
				state    = 22;
				nextState = 6;
				result   = 2;
			} else if (hasElapsed(20L)) {
				logoSprite.nextFrame();
			}
		} else if (state == 6) {
			finish();
		}

		return false;
	}

	// ------------------------------------------------------------------
	//  Rendering
	// ------------------------------------------------------------------
	public boolean render(Graphics g) {

		if (menuView.active) {
			menuView.paint(g);
			return false;
		}

		if (activeScreen != null) {
			activeScreen.render(g);
		} else {
			// Clears to near-white over 240 by 320, taller than the 274-high view window.
			g.setColor(250, 250, 250);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0, 108, 183);

			if (state == 22) {
				if (frameStep == 0) layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				g.drawImage(fadeWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				// Wraps at 8, so the white fade out runs steps 0 through 7 before switching state.
				frameStep = nextFrameIndex(frameStep, 8);
				if (frameStep == 0) {
					state = nextState;
					if (nextState == 6) layers.remove(logoSprite);
				}
			} else if (state == 23) {
				if (frameStep == 0) layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				g.drawImage(fadeBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				frameStep = nextFrameIndex(frameStep, 5);
				if (frameStep == 0) state = nextState;
			} else if (state == 20) {
				layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				// Draws 5 - frameStep overlays: 5 at step 0, down to none at step 5.
				for (int i = 6 - frameStep; i > 1; --i) {
					g.drawImage(fadeWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				frameStep = nextFrameIndex(frameStep, 6);
				MainCanvas.requestRepaint();
				if (frameStep == 0) state = nextState;
				// Advances the logo on each fade-in frame, so the animation begins during the
				// fade.
				if (nextState == 2) logoSprite.nextFrame();
			} else if (state == 21) {
				layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				for (int i = 6 - frameStep; i > 1; --i) {
					g.drawImage(fadeBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				frameStep = nextFrameIndex(frameStep, 6);
				MainCanvas.requestRepaint();
				if (frameStep == 0) state = nextState;
			} else if (state == 2) {
				layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				MainCanvas.requestRepaint();
			}
		}

		return false;
	}

	// ------------------------------------------------------------------
	//  Cleanup
	// ------------------------------------------------------------------
	private void finish() {
		finished = true;
		logoSound.stop();
	}

	public boolean isFinished() { return finished; }
	public byte    getResult()  { return result;   }

	// ------------------------------------------------------------------
	//  State transition
	// ------------------------------------------------------------------
	public void onStateChange(int state) {
		// Codes 10 and 11 reapply gameContext.volume to the logo sound.
		switch (state) {
		case 10:
		case 11: {
			logoSound.setVolume(gameContext.volume);
			break;
		}
		default:
			break;
		}
	}

	// ------------------------------------------------------------------
	//  Timing helpers
	// ------------------------------------------------------------------
	private boolean hasElapsed(long elapsedMs) {
		// The first call only records the time. A later call returns true once more than elapsedMs
		// has passed and resets the timer, so with 20 ms each advance takes at least two calls.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		} else {
			now = System.currentTimeMillis();
			if (now - startTime > elapsedMs) {
				startTime = now = 0L;
				return true;
			}
		}
		return false;
	}

	private static short nextFrameIndex(int idx, int max) {
		// Increments and wraps to 0 at max; e.g. max 6 gives 1, 2, 3, 4, 5, 0.
		if (++idx >= max) idx = 0;
		return (short) idx;
	}
}
