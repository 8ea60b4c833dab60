/*
 * Runs the title screen as a state machine that the caller drives with handleInput, update and
 * render. It loads a title image, a six-row menu strip and a two-frame option sprite, starts the
 * title music, and fades in from black into the menu state 1. Up and down keys set a one-row
 * scroll target that updateLogic eases toward and renderMenu draws, rotating menuOrder once the
 * scroll lands. Fire or select acts on the item in slot 1: it either opens the InjectScreen
 * overlay, which takes over input, update and paint while active, or fades out to black and
 * finishes with a result code.
 */
package unnamed;

import game.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

// =====================================================================
//  MainMenuScreen – title screen with a scrolling main menu.
// =====================================================================
public final class MainMenuScreen extends Screen {

	// ------------------------------------------------------------------
	//  Public assets
	// ------------------------------------------------------------------
	public Image    fadeWhite;
	/**
	 * Together with fadeWhite, drawn full-screen once per frame during fade-outs and stacked
	 * several times per frame during fade-ins.
	 */
	public Image    fadeBlack;

	/**
	 * Overlay opened by items 2, 3 and 4; while its active flag is set, handleInput, update and
	 * render all hand off to it.
	 */
	private InjectScreen menuView;

	/**
	 * Kept from the constructor so key handling can change the clip region outside render.
	 */
	private Graphics graphics = null;
	private GameState gameContext;
	private SoundPlayer titleMusic, titleSound;
	private Animator animator;

	// Nested sub-screen, if any
	private Screen activeScreen = null;

	private LayerManager layers;
	private Sprite       titleSprite, selectSprite, menuSprite, anyKeySprite, optionSprite;

	private boolean started     = false;
	/**
	 * Frame counter of the running fade; Animator.nextStep advances it, and a return to 0 ends the
	 * fade and switches to nextState.
	 */
	private short   fadeStep;
	private short   selectedItem = 0;
	/**
	 * Frame indices of the menu strip in display order; slot 1 is the row drawn in the middle and
	 * the one acted on by fire.
	 */
	private short[] menuOrder;
	private short   spacing     = 1;
	private short   menuY       = 0;
	/**
	 * Current pixel shift of the menu rows, eased toward scrollTarget, which is plus or minus one
	 * row (sprite height plus spacing) during a scroll and 0 at rest.
	 */
	private short   scrollOffset= 0;
	private short   scrollTarget= 0;

	private boolean finished    = false;
	// 1 menu, 5 close, 7 rebuild menu, 8/9 fade in from white/black,
	// 10/11 fade out to white/black
	private byte    state       = 0;
	/**
	 * State to enter once a fade reaches fadeStep 0.
	 */
	private byte    nextState   = 0;
	/**
	 * Read by the caller through getResult: 3 for back, 6 for a new or loaded game, 50 for items 4
	 * and 5.
	 */
	private byte    result;

	// ------------------------------------------------------------------
	//  Constructor
	// ------------------------------------------------------------------
	public MainMenuScreen(Graphics g, GameState gameState) {

		gameContext = gameState;
		graphics    = g;

		menuView = new InjectScreen(g, gameState);
		animator     = new Animator();

		layers = new LayerManager();
		// The viewport matches the 240 by 274 area that fades clear.
		layers.setViewWindow(0, 0, 240, 274);
		fadeStep = 0;
		// Opens with a fade in from black that hands over to the menu state 1.
		state    = 9;
		nextState = 1;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 274);
		// Sprites must exist before resetMenu runs; with state 9 set, resetMenu only rewinds
		// fadeStep here.
		loadAssets();
		resetMenu();
	}

	// ------------------------------------------------------------------
	//  Asset loading
	// ------------------------------------------------------------------
	private void loadAssets() {

		// An IOException is printed to the error stream and the method carries on after the try.
		try {
			titleMusic = new SoundPlayer("/sounds/title.mid", "audio/midi");
			fadeWhite   = Image.createImage("/images/alpha_w.png");
			fadeBlack   = Image.createImage("/images/alpha_b.png");

			titleSprite  = new Sprite(Image.createImage("/images/title.png"));
			selectSprite = new Sprite(Image.createImage("/images/menu_bes.png"));
			anyKeySprite = new Sprite(Image.createImage("/images/p_anykey.png"));

			Image menuImg = Image.createImage("/images/menu_w.png");
			// The menu image is a vertical strip of six equal rows, one frame per item.
			menuSprite    = new Sprite(menuImg, menuImg.getWidth(),menuImg.getHeight() / 6);
			Image optImg  = Image.createImage("/images/opt_aw.png");
			// Two side-by-side frames: renderMenu draws frame 1 left of the menu and frame 0 right
			// of it.
			optionSprite  = new Sprite(optImg, optImg.getWidth() / 2,optImg.getHeight());
			// Sounds
			if (gameContext.soundOn) {
				titleSound = new SoundPlayer("/sounds/title.wav", "audio/x-wav");
				titleSound.setLoop(false); titleSound.setVolume(gameContext.volume);
			}

			System.gc();

		} catch (IOException e) {
			System.err.println("Failed loading images! ");
		}

		// Works on a copy so rotating menuOrder leaves Consts.MENU_ITEMS untouched.
		menuOrder = new short[Consts.MENU_ITEMS.length];
		for (int i = 0; i < Consts.MENU_ITEMS.length; i++) menuOrder[i] = Consts.MENU_ITEMS[i];

		titleSprite.setPosition(gameContext.offsetX, gameContext.offsetY);
		// Places the menu one row above the MENU_POS offset; e.g. title y 0, MENU_POS[1] 200, row
		// height 20 and spacing 1 give 200 - 20 - 1 = 179.
		menuY    = (short)(titleSprite.getY() + Consts.MENU_POS[1]
		- menuSprite.getHeight() - spacing);

		menuSprite.setPosition(titleSprite.getX() + Consts.MENU_POS[0], menuY);
		// The prompt is centred under the title, one row below menuY.
		anyKeySprite.setPosition(
				titleSprite.getX() + (titleSprite.getWidth() - anyKeySprite.getWidth()) / 2,
				menuY + menuSprite.getHeight() + spacing);
		optionSprite.setPosition(menuSprite.getX() - optionSprite.getWidth(),
				menuY + menuSprite.getHeight() + spacing + 1);
		layers.append(titleSprite);
		// Reset to the origin after serving as the reference point; layers.paint applies the
		// screen offset when drawing.
		titleSprite.setPosition(0, 0);
		titleMusic.setLoop(true);
		titleMusic.setVolume(gameContext.volume);
		titleMusic.play(1);
		if (gameContext.soundOn) titleSound.play(1);
	}

	/**
	 * Only state 7 does real work: it swaps the title for selectSprite in the layers, puts the
	 * menu at the MENU_POS offset and restarts a fade in from black into state 1.
	 */
	private void resetMenu() {
		switch (state) {
		case 7:
			selectSprite.setPosition(titleSprite.getX(), titleSprite.getY());
			layers.remove(titleSprite);
			menuY = (short)(gameContext.offsetY + Consts.MENU_POS[1]);
			menuSprite.setPosition(gameContext.offsetX + Consts.MENU_POS[0], menuY);
			layers.append(selectSprite);
			fadeStep = 0;
			state    = 9;
			nextState = 1;
			break;
		case 8:  fadeStep = 0; break;
		case 9:  fadeStep = 0; break;
		case 10: fadeStep = 0; break;
		case 11: fadeStep = 0; break;
		default: break;
		}
	}

	// ------------------------------------------------------------------
	//  Input
	// ------------------------------------------------------------------
	public boolean handleInput(int key, int action) {
		// Keys go to the overlay first, then to any nested screen; the menu itself reacts only in
		// state 1, so keys pressed during fades are dropped.
		if (menuView.active) {
			menuView.handleInput(key, action);
			return false;
		}

		if (activeScreen != null) {
			activeScreen.handleInput(key, action);
			return false;
		}

		switch (state) {
		case 1:
			handlePress(key, action);
			break;

		default:
			break;
		}

		return false;
	}

	// ------------------------------------------------------------------
	//  Key dispatch
	// ------------------------------------------------------------------
	private void handlePress(int key, int action) {

		if (activeScreen != null) {
			activeScreen.handleInput(key, action);
			return;
		}

		// The first key press only reveals the menu
		if ((key != 0 || action != 0) && !started) {
			started = true;
			return;
		}

		// Bits are tested in this order, so with UP and FIRE both held only UP acts. The clip is
		// narrowed to a one-row band below the menu while it scrolls.
		if ((key & GameCanvas.UP_PRESSED) != 0) {
			scrollTarget = (short)(menuSprite.getHeight() + spacing);
			graphics.setClip(
					Consts.MENU_POS[0],
					selectSprite.getY() + menuY + menuSprite.getHeight() + spacing,
					menuSprite.getX() - Consts.MENU_POS[0] + menuSprite.getWidth(),
					1 * (menuSprite.getHeight() + spacing));
			return;
		} else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
			scrollTarget = (short)(-(menuSprite.getHeight() + spacing));
			graphics.setClip(
					Consts.MENU_POS[0],
					selectSprite.getY() + menuY + menuSprite.getHeight() + spacing,
					menuSprite.getX() - Consts.MENU_POS[0] + menuSprite.getWidth(),
					1 * (menuSprite.getHeight() + spacing));
			return;
		} else if ((key & GameCanvas.LEFT_PRESSED)  != 0) {
			return;
		} else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
			return;
		} else if ((key & GameCanvas.FIRE_PRESSED)  != 0) {
			activateItem();
			return;
		}

		// Reached only when no direction or fire bit is set. The clip is reset to the full screen
		// before leaving so the next screen draws unclipped.
		if (action == Consts.ACTION_BACK) {
			result = 3;
			graphics.setClip(0, 0, gameContext.screenWidth, gameContext.screenHeight);
			finish();
			return;
		} else if (action == Consts.ACTION_SELECT) {
			activateItem();
			return;
		}
	}

	// ------------------------------------------------------------------
	//  Menu item handlers
	// ------------------------------------------------------------------
	private void activateItem() {
		// Acts on menuOrder[1]. Items 0, 1 (when the load succeeds), 4 and 5 start a fade to black
		// into state 5, which update turns into finish. Items 2 and 3 open the overlay instead.
		switch (state) {
		case 1:
			selectedItem = menuOrder[1];
			if (selectedItem == 0) {
				fadeStep = 0;
				state    = 11;
				nextState = 5;
				result   = 6;
				gameContext.stageIndex = 0;
				gameContext.savedActor = null;
				if (gameContext.stageIndex == 0) {
					gameContext.savedActor = null;
				}
				graphics.setClip(0, 0, gameContext.screenWidth, gameContext.screenHeight);
			} else if (selectedItem == 1) {

				// Only a successful load leaves the menu; otherwise nothing changes.
				gameContext.loadGame();
				if (gameContext.gameLoaded) {
					fadeStep = 0;
					state    = 11;
					nextState = 5;
					result   = 6;
					graphics.setClip(0, 0, gameContext.screenWidth, gameContext.screenHeight);
				}
			} else if (selectedItem == 2) {
				// The overlay is placed over selectSprite's rectangle, shifted by the screen
				// offset.
				menuView.show((short) 4, (short) 4, -1, -1,
						gameContext.offsetX + selectSprite.getX(),
						gameContext.offsetY + selectSprite.getY(),
						selectSprite.getWidth(),
						selectSprite.getHeight());
			} else if (selectedItem == 3) {

				// Builds the about text from fixed prefixes plus MIDlet application properties;
				// ABOUT_TEXT needs at least eight entries.
				String[] msgs = new String[Consts.ABOUT_TEXT.length];
				msgs[0] = Consts.ABOUT_TEXT[0];
				msgs[1] = Consts.ABOUT_TEXT[1] + GameMIDlet.instance.getAppProperty("MIDlet-Name");
				msgs[2] = Consts.ABOUT_TEXT[2] + GameMIDlet.instance.getAppProperty("MIDlet-Vendor");
				msgs[3] = Consts.ABOUT_TEXT[3] + GameMIDlet.instance.getAppProperty("MIDlet-Version");
				msgs[4] = Consts.ABOUT_TEXT[4];
				msgs[5] = Consts.ABOUT_TEXT[5] + GameMIDlet.instance.getAppProperty("Corp-URL");
				msgs[6] = Consts.ABOUT_TEXT[6];
				msgs[7] = Consts.ABOUT_TEXT[7];
				menuView.setMessages(msgs,Consts.MESSAGE_SIZE[0], Consts.MESSAGE_SIZE[1]);
				menuView.show((short) 2, (short) 5, -1, -1,
						gameContext.offsetX + selectSprite.getX(),
						gameContext.offsetY + selectSprite.getY(),
						selectSprite.getWidth(),
						selectSprite.getHeight());
			} else if (selectedItem == 4) {
				// The fade out is set up before the request. If the request throws, the overlay
				// opens, and the fade resumes once it closes because render paints only the
				// overlay while it is active.
				fadeStep = 0;
				state    = 11;
				nextState = 5;
				result   = 50;
				graphics.setClip(0, 0, gameContext.screenWidth, gameContext.screenHeight);
				try {
					GameMIDlet.instance.platformRequest(GameMIDlet.instance.getAppProperty("Corp-URL"));

				} catch (Exception e) {
					e.printStackTrace();
					menuView.setMessage("Ваш телефон не имеет активную сеть, или не может подключиться, проверьте телефон и правильность сетевых настроек.",Consts.MESSAGE_SIZE[0],Consts.MESSAGE_SIZE[1]);
					menuView.show((short) 2, (short) 5, -1, -1,
							gameContext.offsetX + selectSprite.getX(),
							gameContext.offsetY + selectSprite.getY(),
							selectSprite.getWidth(),
							selectSprite.getHeight());
				}
			} else if (selectedItem == 5) {
				fadeStep = 0;
				state    = 11;
				nextState = 5;
				result   = 50;
				graphics.setClip(0, 0, gameContext.screenWidth, gameContext.screenHeight);
			}
			break;

		default:
			break;
		}
	}

	// ------------------------------------------------------------------
	//  Main logic update
	// ------------------------------------------------------------------
	public boolean update() {

		// The menu freezes while the overlay is open. Its input goes through handleInput.
		if (menuView.active) {
			return false;
		}

		// A nested screen gets the update; when it finishes, the menu fades back in from black to
		// state 1.
		if (activeScreen != null) {
			activeScreen.update();
			if (activeScreen.isFinished()) {
				activeScreen = null;
				fadeStep = 0;
				state    = 9;
				nextState = 1;
			}
		} else {

			switch (state) {
			case 1:
				updateLogic();
				break;

			case 5:
				// State 5 is reached after the fade out ends with nextState = 5.
				layers.remove(selectSprite);
				finish();
				break;

			default:
				break;
			}
		}

		return false;
	}

	// ------------------------------------------------------------------
	//  Logic sub-state updates
	// ------------------------------------------------------------------
	private byte blinkTimer = 0;

	/**
	 * Before the first key, the prompt toggles visibility every 21 calls. After it, each call
	 * moves scrollOffset one Animator.approach step toward the target. Once the scroll lands, the
	 * clip is restored.
	 */
	private void updateLogic() {
		if (started) {
			if (scrollOffset != scrollTarget) {
				scrollOffset += Animator.approach(scrollOffset, scrollTarget);
				return;
			}
			if (graphics.getClipX() != selectSprite.getX()) {
				graphics.setClip(
						gameContext.offsetX, gameContext.offsetY,
						selectSprite.getWidth(),
						selectSprite.getHeight());
				return;
			}
		} else if (++blinkTimer > 20) {
			anyKeySprite.setVisible(!anyKeySprite.isVisible());
			blinkTimer = 0;
		}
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

			// Fade out: the scene is painted only on the first step. Each later frame adds one
			// overlay over the previous frame's pixels, since nothing is cleared, so the image
			// whitens cumulatively.
			if (state == 10) {
				if (fadeStep == 0) layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				g.drawImage(fadeWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				fadeStep = animator.nextStep(fadeStep, 5);
				if (fadeStep == 0) {
					state = nextState;
					if (nextState == 7) layers.remove(titleSprite);
				}

			} else if (state == 11) {
				if (fadeStep == 0) layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				g.drawImage(fadeBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				MainCanvas.requestRepaint();
				fadeStep = animator.nextStep(fadeStep, 5);
				if (fadeStep == 0) {
					state = nextState;
					// state is already 7 here, so resetMenu takes its rebuild branch.
					if (nextState == 7) resetMenu();
				}

			} else if (state == 8) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 274);
				layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				// The fade in redraws the scene and then stacks 6 - fadeStep - 1 overlays. That is
				// 5 at step 0, down to 1 at step 4, so it clears over 6 frames.
				for (int i = 6 - fadeStep; i > 1; --i) {
					g.drawImage(fadeWhite, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				MainCanvas.requestRepaint();
				fadeStep = animator.nextStep(fadeStep, 6);
				if (fadeStep == 0) {
					state = nextState;
				}

			} else if (state == 9) {
				// Same as the white fade in but with black overlays; this is the state the screen
				// opens in and returns to after a nested screen.
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 274);
				layers.paint(g, gameContext.offsetX, gameContext.offsetY);
				for (int i = 6 - fadeStep; i > 1; --i) {
					g.drawImage(fadeBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				MainCanvas.requestRepaint();
				fadeStep = animator.nextStep(fadeStep, 6);
				if (fadeStep == 0) {
					state = nextState;
				}

			} else if (state == 7) {
				// Stacks 5 - fadeStep black overlays without repainting the scene or requesting
				// another frame.
				for (int i = 5 - fadeStep; i > 0; --i) {
					g.drawImage(fadeBlack, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

			} else {
				switch (state) {
				case 1:
					renderMenu(g);
					break;
				default:
					break;
				}
			}
		}

		return false;
	}

	/**
	 * Paints the layers, then either the blinking prompt or the menu rows with an option frame on
	 * each side.
	 */
	private void renderMenu(Graphics g) {
		layers.paint(g, gameContext.offsetX, gameContext.offsetY);
		if (started) {

			// At rest only slot 1 is drawn, one row below menuY.
			if (scrollTarget == 0) {
				for (int i = 1; i < 2; ++i) {
					menuSprite.setPosition(
							menuSprite.getX(),
							menuY + 1 * (menuSprite.getHeight() + spacing));
					if (1 >= menuSprite.getRawFrameCount()) {
						menuSprite.setFrame(menuOrder[1 - menuSprite.getRawFrameCount() - 1]);
					} else {
						menuSprite.setFrame(menuOrder[1]);
					}
					menuSprite.paint(g);
				}
			} else if (scrollTarget < 0) {
				for (int i = 1; i < 3; ++i) {
					menuSprite.setPosition(
							menuSprite.getX(),
							menuY + i * (menuSprite.getHeight() + spacing)
							+ scrollOffset);
					if (i >= menuSprite.getRawFrameCount()) {
						menuSprite.setFrame(menuOrder[i - menuSprite.getRawFrameCount() - 1]);
					} else {
						menuSprite.setFrame(menuOrder[i]);
					}
					menuSprite.paint(g);
				}
				if (scrollOffset == scrollTarget) {
					scrollOffset = scrollTarget = 0;
					menuOrder = Animator.rotateForward(menuOrder);
				}
			} else {
				for (int i = 1; i >= 0; --i) {
					menuSprite.setPosition(
							menuSprite.getX(),
							menuY + i * (menuSprite.getHeight() + spacing)
							+ scrollOffset);
					if (i >= menuSprite.getRawFrameCount()) {
						menuSprite.setFrame(menuOrder[i - menuSprite.getRawFrameCount() - 1]);
					} else {
						menuSprite.setFrame(menuOrder[i]);
					}
					menuSprite.paint(g);
				}
				if (scrollOffset == scrollTarget) {
					scrollOffset = scrollTarget = 0;
					menuOrder = Animator.rotateBackward(menuOrder);
				}
			}

			// Option frames sit 4 pixels outside each edge of the menu column.
			optionSprite.setPosition(menuSprite.getX()-optionSprite.getWidth()-4, optionSprite.getY());
			optionSprite.setFrame(1);
			optionSprite.paint(g);

			optionSprite.setPosition(menuSprite.getX()+menuSprite.getWidth()+4, optionSprite.getY());
			optionSprite.setFrame(0);
			optionSprite.paint(g);

		} else {
			anyKeySprite.paint(g);
		}
		// Keeps frames coming for as long as the menu state is shown.
		MainCanvas.requestRepaint();
	}

	/**
	 * The stop also covers titleSound, which exists only when soundOn.
	 */
	private void finish() {
		// The caller polls isFinished and then reads getResult.
		finished = true;
		titleMusic.stop();
		if (gameContext.soundOn) {
			titleSound.stop();
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public byte getResult() { return result; }

	/**
	 * Codes 10 and 11 reapply gameContext.volume to the players; other codes are ignored.
	 */
	public void onStateChange(int st) {
		switch (st) {
		case 10:
		case 11:
			titleMusic.setVolume(gameContext.volume);
			if (gameContext.soundOn) {
				titleSound.setVolume(gameContext.volume);
			}
			break;
		default:
			break;
		}
	}
}
