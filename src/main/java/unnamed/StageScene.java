/*
 * Plays the intro for the current stage as a phase machine driven by update and render. It starts
 * with a fade in from black (phase 21), types the stage text one character per update (phase 1)
 * and shows the stage banner (phase 2). It then fades to black and finishes with result 7. For
 * stageIndex 6 or above it fades out, swaps the background for the ending image, fades that in and
 * finishes with result 3. Fade phases count frames in timer and move to nextPhase when it wraps to
 * zero.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stage intro scene: types out the text of the current stage, shows the
 * stage banner and fades between its phases.
 * 
 */

public final class StageScene extends Screen {

	public Image whiteFade; // white alpha overlay
	public Image blackFade; // black alpha overlay

	public SoundPlayer music;

	private Screen subScreen = null;
	private GameState game = null;

	private LayerManager layers;
	private Sprite menuSprite, stageSprite;
	private Vector textLines;
	private StringBuffer textBuffer;

	private Font font;

	/**
	 * charIndex is the next character of the stage text to append; it only advances when that
	 * character fits on the line.
	 */
	private short charIndex = 0;
	private short lineStart = 0;

	private boolean finished = false;
	private int timer; // fade timer

	/**
	 * phase picks the step that update and render run; result is set on the way to phase 6 and
	 * read through getResult.
	 */
	private byte phase = 0;
	private byte nextPhase = 0;
	private byte result = 0;

	public StageScene(Graphics g, GameState gs) {
		game = gs;
		this.timer = 0;
		this.phase = 21;
		this.nextPhase = 1;

		layers = new LayerManager();
		layers.setViewWindow(0, 0, 240, 274);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);

		initResources();
	}

	private void initResources() {

		try {
			music = new SoundPlayer("/sounds/middle.mid", "audio/midi");

			whiteFade = Image.createImage("/images/alpha_w.png");
			blackFade = Image.createImage("/images/alpha_b.png");
			Image img = Image.createImage("/images/menu_bes.png");
			menuSprite = new Sprite(img, img.getWidth(), img.getHeight());

			img = Image.createImage("/images/stage.png");
			// stage.png holds six frames stacked vertically, one banner per stageIndex 0 to 5.
			stageSprite = new Sprite(img, img.getWidth(), img.getHeight() / 6);

			textLines = new Vector();
			textBuffer = new StringBuffer();

		} catch (IOException ioe) {
			System.err.println("Failed loading images! 1");
		}

		layers.append(menuSprite);
		menuSprite.setPosition(0, 0);

		music.setLoop(true);
		music.setVolume(game.volume);
		music.play(1);

	}

	public final boolean handleInput(int keys, int code) {
		return false; // no input is taken here
	}

	public final boolean update() {

		if (phase == 1) {
			textBuffer.append(GameConfig.stageTexts[game.stageIndex]
					.charAt(charIndex));

			String textTest = textBuffer.toString();

			if (font.stringWidth(textTest) > 180) {

				// the last character starts the next line
				textBuffer.deleteCharAt(textBuffer.length() - 1);
				// charIndex is not advanced on this path, so the removed character is appended
				// again on the next update as the first of the new line.
				textLines.addElement(textBuffer.toString());

				// clear the content of the buffer
				textBuffer.delete(0, textBuffer.length());

				// Lines take font height + 3 each, and the page is cleared once they pass 200.
				// Example: a font height of 12 gives 15 per line, so the 14th line (210) clears
				// the page, followed by a 3-second pause.
				if (textLines.size() * (font.getHeight() + 3) > 200) {

					textLines.removeAllElements();
					lineStart = (short) (charIndex - lineStart);

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}

			} else {

				charIndex++;

				// After the last character, stages 0 to 5 get their banner frame; stage 6 and
				// above skip the banner and fade out toward the ending.
				if (charIndex == (GameConfig.stageTexts[game.stageIndex].length())) {

					phase = 2;

					if (game.stageIndex < 6) {
						stageSprite.setFrame(game.stageIndex);
					} else {
						this.timer = 0;
						phase = 23;
						nextPhase = 24;
					}

					// The banner is centred on menuSprite with the game offset added, because it
					// is painted directly rather than through layers.
					stageSprite.setPosition(game.offsetX
							+ (menuSprite.getX() + ((menuSprite.getWidth() - stageSprite
									.getWidth()) / 2)), game.offsetY
							+ (menuSprite.getY() + ((menuSprite.getHeight() - stageSprite
									.getHeight()) / 2)));

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
			}

		} else if (phase == 24) {
			// Ending path: replaces the background in the layer manager, fades it in from black,
			// then phase 4 paints it once and moves to 5.
			layers.remove(menuSprite);
			try {
				Image img = Image.createImage("/images/ending.png");
				menuSprite = new Sprite(img, img.getWidth(), img.getHeight());
			} catch (IOException ioe) {
				System.err.println("Failed loading images! 1");
			}

			layers.append(menuSprite);
			menuSprite.setPosition(0, 0);

			this.timer = 0;
			phase = 21;
			nextPhase = 4;

		} else if (phase == 3) {

			// The 2-second pause holds the banner that render painted in phase 2 before the fade
			// out starts.
			this.timer = 0;
			this.phase = 23;
			this.nextPhase = 6;

			result = 7;

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

		} else if (phase == 5) {

			this.timer = 0;
			this.phase = 23;
			this.nextPhase = 6;

			result = 3;

			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}

		} else if (phase == 6) {
			// Phase 6 is only reached through a fade; finishing stops the music and makes
			// isFinished true.
			finishScene();
		}

		return false;
	}

	public final boolean render(Graphics g) {

		if (subScreen != null) {
			subScreen.render(g);
		} else {

			// Phases 22 and 23 repaint the layers only while timer is 0; later frames draw just
			// one overlay each, for 8 or 5 frames in all.
			if (phase == 22) {
				if (this.timer == 0)
					layers.paint(g, game.offsetX, game.offsetY);

				g.drawImage(whiteFade, game.offsetX, game.offsetY, Graphics.LEFT | Graphics.TOP);
				MainCanvas.requestRepaint();

				timer = wrapIndex(timer, 8);

				if (timer == 0)
					phase = nextPhase;
			} else if (phase == 23) {
				if (this.timer == 0)
					layers.paint(g, game.offsetX, game.offsetY);

				g.drawImage(blackFade, game.offsetX, game.offsetY, Graphics.LEFT | Graphics.TOP);

				MainCanvas.requestRepaint();

				timer = wrapIndex(timer, 5);

				if (timer == 0)
					phase = nextPhase;

			} else if (phase == 20) {

				layers.paint(g, game.offsetX, game.offsetY);

				// Draws 5 overlays at timer 0, one fewer each frame and none at timer 5, after
				// which the timer wraps and nextPhase begins.
				for (int ii = (6 - timer); ii > 1; ii--)
					g.drawImage(whiteFade, game.offsetX, game.offsetY, Graphics.LEFT | Graphics.TOP);

				this.timer = wrapIndex(timer, 6);

				MainCanvas.requestRepaint();

				if (timer == 0)
					phase = nextPhase;
			} else if (phase == 21) {

				layers.paint(g, game.offsetX, game.offsetY);

				for (int ii = (6 - timer); ii > 1; ii--)
					g.drawImage(blackFade, game.offsetX, game.offsetY, Graphics.LEFT | Graphics.TOP);

				this.timer = wrapIndex(timer, 6);

				MainCanvas.requestRepaint();

				if (timer == 0)
					phase = nextPhase;
			} else if (phase == 4) {

				layers.paint(g, game.offsetX, game.offsetY);
				MainCanvas.requestRepaint();

				phase = 5;

			} else if (phase == 1) {

				layers.paint(g, game.offsetX, game.offsetY);
				g.setColor(255, 255, 255);

				// Finished lines start at y 45 and sit 3 + font height apart; the partial line in
				// textBuffer goes below the last one.
				if (textLines.size() == 0) {
					g.drawString(textBuffer.toString(), game.offsetX + 30, game.offsetY + 45, Graphics.LEFT
							| Graphics.TOP);
				}

				else {
					for (int ii = 0; ii < textLines.size(); ii++) {
						g.drawString((String) textLines.elementAt(ii), game.offsetX + 30, game.offsetY
								+ (45 + (ii * (3 + font.getHeight()))), Graphics.LEFT | Graphics.TOP);

						if (ii == (textLines.size() - 1)) {

							g.drawString(textBuffer.toString(), game.offsetX + 30, game.offsetY
									+ (45 + ((ii + 1) * (3 + font.getHeight()))), Graphics.LEFT
									| Graphics.TOP);

						}
					}
				}

				MainCanvas.requestRepaint();

			} else if (phase == 2) {

				layers.paint(g, game.offsetX, game.offsetY);

				stageSprite.paint(g);

				// The banner is painted in a single frame; the next update holds it with a pause.
				phase = 3;

				MainCanvas.requestRepaint();
			}
		}

		return false;
	}

	private void finishScene() {
		finished = true;
		music.stop();
	}

	public final boolean isFinished() {
		return finished;
	}

	public final byte getResult() {
		return result;
	}

	/**
	 * States 10 and 11 re-apply game.volume to the music; others are ignored.
	 */
	public final void onStateChange(int newState) {
		switch (newState) {
		case 10:
		case 11:

			music.setVolume(game.volume);

			break;

		default:
			break;

		}
	}

	/**
	 * Returns test + 1, or 0 once that reaches max: wrapIndex(4, 5) is 0, so a fade with max 5
	 * lasts 5 frames.
	 */
	private static short wrapIndex(int test, int max) {
		test++;

		if (test >= max)
			test = 0;

		return (short) test;
	}
}
