/*
 * Runs one stage of play: the constructor loads the stage map, sets up the main actor, and loads
 * HUD art, the shot sound and a 240x274 off-screen buffer. A phase byte drives the handleInput,
 * update and render calls: 2 turns into 3 on the first update, 3 handles keys, steps the world and
 * map events and paints, and 6 stops the music and sets done. While the in-game menu is active it
 * takes all three calls. A map event can take over input, ticking and painting as activeEvent
 * until it reports finished, and the result byte records how the stage ended.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class PlayScreen extends Screen {
	
	private Graphics graphics = null;
	private GameState gameState;
	private Screen subScreen = null;
	private InjectScreen menuView;
	private Image buffer;
	public Graphics bufferGraphics;
	private GameMap gameMap;
	private Stage world;
	/**
	 * Event that currently owns keys, ticks and painting; while it is set, the world does not step
	 * and the map does not scroll.
	 */
	private Effect activeEvent;
	public SoundPlayer bgm, sfx;
	public Animator random;
	private Sprite hudPanel, lifeBar, lifeIcon, numberSprites, bottomBar, 
	menuButton, gunSprite;
	/**
	 * Scratch queue that processEvents reuses to collect removable events while it walks a layer;
	 * it is emptied after each layer.
	 */
	private Vector pendingRemovals;
	/**
	 * When true, renderScene clears the buffer to black and redraws the HUD bars, then clears the
	 * flag; scroll events, weapon changes and world hits set it.
	 */
	private boolean redraw = true;
	private Font font;
	/**
	 * phase: 2 start, 3 playing, 6 finishing. result: 3 after leaving through the menu, 6 or 7
	 * after a stage-end event, 8 when the world runs out of lives.
	 */
	private byte phase = 0, result = 0;
	
	public PlayScreen(Graphics g, GameState gs) {
		graphics = g;
		gameState = gs;
		random = new Animator();
		menuView = new InjectScreen(graphics, gameState);
		pendingRemovals = new Vector();
		// initMap must run first, because initPlayer sizes the stage from the map's view and reads
		// the ground height from it.
		initMap();
		initPlayer();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		// Phase 2 lets the first update only switch to play, so keys and painting start one frame
		// later.
		phase = 2;
		loadSprites();
	}
	
	private void loadSprites() {
		StringBuffer path = new StringBuffer();
		
		try {
			path.delete(0, path.length());
			path.append("/images/").append("gui1.png");
			Image image = Image.createImage(path.toString());
			hudPanel = new Sprite(image, image.getWidth(), image.getHeight());
			hudPanel.setPosition(0, 5);
			
			path.delete(0, path.length());
			path.append("/images/").append("lifeBar.png");
			image = Image.createImage(path.toString());
			lifeBar = new Sprite(image, image.getWidth(), image.getHeight());
			
			path.delete(0, path.length());
			path.append("/images/").append("life.png");
			image = Image.createImage(path.toString());
			lifeIcon = new Sprite(image, image.getWidth(), image.getHeight());
			
			path.delete(0, path.length());
			path.append("/images/").append("gameBar.png");
			image = Image.createImage(path.toString());
			bottomBar = new Sprite(image, image.getWidth(), image.getHeight());
			
			path.delete(0, path.length());
			path.append("/images/").append("menu.png");
			image = Image.createImage(path.toString());
			menuButton = new Sprite(image, image.getWidth(), image.getHeight());
			menuButton.setPosition(0, 274 - menuButton.getHeight());
			
			path.delete(0, path.length());
			path.append("/images/").append("gun.png");
			image = Image.createImage(path.toString());
			// Six stacked frames: frames 0-2 draw weapons 0-2 when chosen and frames 3-5 draw them
			// when not, as drawBottomBar uses them.
			gunSprite = new Sprite(image, image.getWidth(), image.getHeight()/6);
			
			path.delete(0, path.length());
			path.append("/images/").append("number_s.png");
			image = Image.createImage(path.toString());
			// Ten equal-width frames, so frame n draws digit n for drawNumber.
			numberSprites = new Sprite(image, image.getWidth()/10, image.getHeight());
			
			System.gc();
	        
			// sfx exists only if sound was on at load; the fire handler plays it under the same
			// test.
			if(gameState.soundOn) {
				System.out.println("sound on...");
				sfx = new SoundPlayer("/sounds/gun2.wav", "audio/x-wav");
				sfx.setLoop(false);
				sfx.setVolume(gameState.volume);
			}
			
			buffer = Image.createImage(240, 274);
			bufferGraphics = buffer.getGraphics();
            path.delete(0, path.length());
            System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initMap() {
		gameMap = new GameMap();
		gameMap.load(new MapLoader("/file/" + GameConfig.stageFiles[gameState.stageIndex]));
        gameMap.setBounds(GameConfig.bounds[0], GameConfig.bounds[1], GameConfig.bounds[2], GameConfig.bounds[3]);
        // The stage file is chosen by stageIndex. The view starts at hudTop and is 240 wide and 80
        // high.
        gameMap.setViewport(0, GameConfig.hudTop, 240, 80);
	}
	
	private void initPlayer() {
        world = new Stage();
        world.setBounds(gameMap.viewX, gameMap.viewY, gameMap.getWidth(), gameMap.getHeight());
		world.loadMainSet("/file/role1");
		// Starting values for a new run; a saved actor restored below may replace them.
		world.mainActor.posX = 90;
		world.mainActor.posY = 110;
		world.mainActor.groundY = (short) gameMap.getTileHeight(world.mainActor.posX);
		world.mainActor.ammo = 3;
		world.mainActor.weaponIndex = 0;
		world.mainActor.teamMask = 1;
		
		// A saved actor carries over between stages, and on a continue its ammo and weapon go back
		// to 3 and weapon 0. Without a saved actor, the actor takes the saved name and loads its
		// own sprite.
		if(gameState.savedActor != null) {
			world.restoreActorState(gameState.savedActor, 0);
			if(gameState.continueFlag) {
				gameState.continueFlag = false;
				world.mainActor.ammo = 3;
				world.mainActor.weaponIndex = 0;
			}
		} else { 
			world.mainActor.name = gameState.savedName;
			world.mainActor.loadSprite();
		}
		
		// The flag is cleared on every path, so it affects only one stage start.
		if(gameState.continueFlag) gameState.continueFlag = false;
		// Health is refilled at every stage start, whether or not an actor was restored.
		world.mainActor.health = world.mainActor.maxHealth;
		world.mainActor.healthCap = world.mainActor.baseHealth;
	}
	
	/**
	 * While the menu is active it takes every key. The test after it catches the menu closing with
	 * sub-mode 2 and cursor 1, which ends the stage with result 3. Otherwise keys matter only in
	 * phase 3.
	 */
	public final boolean handleInput(int keys, int code) {
		
		if(menuView.active) {
			menuView.handleInput(keys, code);
			if(!menuView.active && menuView.subMode == 2 && menuView.cursor == 1) {
				phase = 6;
				result = 3;
			}
			return false;
		}
		
		switch(phase) {
			case 3:
				handleKeyPressed(keys, code);
				break;
		}
		return false;
	}
	
	/**
	 * Keys go first to subScreen, then to activeEvent, and only then to the main actor. Only one
	 * key is acted on per call: the first one set in the order up, down, left, right, fire, then
	 * the weapon and menu codes. A dead actor ignores everything except the menu.
	 */
	private void handleKeyPressed(int keys, int code) {
		if(subScreen != null) {
			subScreen.handleInput(keys, code);
			return;
		}
		
		if(activeEvent != null) {
			activeEvent.handleKey(keys, code);
			return;
		}
		
		if ((keys & GameCanvas.UP_PRESSED) != 0) {
			if(!world.mainActor.dead) {
				world.resetPhase();
				world.mainActor.setWalkAction(world.mainActor.weaponIndex);
				world.mainActor.setMotion(3, 1, 27);
			}
		} else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
			if(!world.mainActor.dead) {
				world.resetPhase();
				world.mainActor.setWalkAction(world.mainActor.weaponIndex);
				world.mainActor.setMotion(3, 1, 9);
			}
		} else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
			if(!world.mainActor.dead) {
				// Left and right set the facing before the motion starts; up and down keep the
				// current facing.
				world.mainActor.setFacingRight(false);
				world.resetPhase();
				world.mainActor.setMotion(4, 1, 18);
				world.mainActor.setWalkAction(world.mainActor.weaponIndex);
			}
		} else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
			if(!world.mainActor.dead) {
				world.mainActor.setFacingRight(true);
				world.resetPhase();
				world.mainActor.setMotion(4, 1, 0);
				world.mainActor.setWalkAction(world.mainActor.weaponIndex);
			}
		}  else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
			if(!world.mainActor.dead) {
				// The attack action index equals the current weapon index 0, 1 or 2.
				if(world.mainActor.weaponIndex == 0) {
					world.mainActor.setAttackAction(0);
				} else if(world.mainActor.weaponIndex == 1) {
					world.mainActor.setAttackAction(1);
				} else if(world.mainActor.weaponIndex == 2) {
					world.mainActor.setAttackAction(2);
				}
				
				if(gameState.soundOn) sfx.playOnce(1);
			}
		} else if (code == GameConfig.keyWeapon) {
			if(!world.mainActor.dead) {
				// Weapons cycle 0, 1, 2, 0; redraw makes the gun icons repaint with the new
				// choice.
				world.mainActor.weaponIndex++;
				if(world.mainActor.weaponIndex > 2) world.mainActor.weaponIndex = 0;
				world.mainActor.setIdleAction(world.mainActor.weaponIndex);
				redraw = true;
			}
		} else if(code == GameConfig.keyMenu) {
			menuView.show((short) 1, (short) 0, -1, -1, 0, 0, gameState.screenWidth, gameState.screenHeight);
		}
	}

	public final boolean update() {
		
		// While the menu is open the stage is frozen, and the menu applies its effects to the main
		// actor each frame.
		if(menuView.active) {
			if(world.mainActor != null) menuView.applyEffects(world.mainActor);
			return false;
		}
		
		switch(phase) {
			case 2:
				phase = 3;
				break;
			case 3:
				updateScene();
				break;
			case 6:
				finish();
				break;
		}
		
		return false;
	}
	
	/**
	 * Visits layers 0 to 5 in order and fires each event object according to its type. Events
	 * flagged removable are queued and taken out of their layer once that layer's pass ends. A
	 * BlockEvent stops the rest of its layer. Once a removable event has left an activeEvent set,
	 * the rest of that layer waits, while later layers are still visited. A MapEventPause saves
	 * progress and sets phase 6, so the next update finishes the stage.
	 */
	private void processEvents() {
		int z, size;
		Vector layer;
		Object object;
		
		for(z = 0; z < 6; z++) {
			layer = gameMap.getLayer(z);
			
			if(layer != null && layer.size() > 0) {
				size = layer.size();
				
				for(int i = 0; i < size; i++) {
					object = layer.elementAt(i);
					
					if(object instanceof MapEventSpawn) {
						((MapEventSpawn) object).spawn(gameMap, world, random);
					} else if(object instanceof MapEventScroll) {
						((MapEventScroll) object).setup(gameMap, world);
						redraw = true;
					} else if(object instanceof SpeechBubble) {
						((SpeechBubble) object).setup(buffer, font, gameState, world);
						activeEvent = (Effect) object;
					} else if(object instanceof TextBox) {
						((TextBox) object).begin(buffer, font, gameState);
						activeEvent = (Effect) object;
					} else if(object instanceof MapEventTimer) {
						((MapEventTimer) object).startTimer(gameMap);
					} else if(object instanceof MapEventSwitch) {
						((MapEventSwitch) object).switchState(gameMap);
					} else if(object instanceof ItemEvent) {
						((ItemEvent) object).pickUp(gameMap);
					} else if(object instanceof DoorEvent) {
						((DoorEvent) object).open(gameMap, world);
					} else if(object instanceof BlockEvent) {
						((BlockEvent) object).block(world);
						// Queued here because the break skips the shared removable check at the
						// bottom of the loop.
						if(((Effect) object).removable) pendingRemovals.addElement(object);
						break;
					} else if(object instanceof MusicEvent) {
						bgm = ((MusicEvent) object).playMusic(bgm, gameState.volume);
					} else if(object instanceof MapEventPause) {
						((MapEventPause) object).pause();
						gameState.savedActor = world.mainActor;
						// stageIndex moves on before saving, and saving happens only for new
						// indices below 6; stageFlags at the new index then picks result 6 when
						// true and 7 otherwise.
						gameState.stageIndex++;
						
						if(gameState.stageIndex < 6) {
							System.out.println("Save...");
							gameState.save();
						}
						
						if(GameConfig.stageFlags[gameState.stageIndex]) result = 6;
						else result = 7;
						
						phase = 6;
					} else if(object instanceof StartWinAnimation) {
						((StartWinAnimation) object).start(buffer, gameState);
						activeEvent = (Effect) object;
					} else if(object instanceof CutsceneEvent) {
						((CutsceneEvent) object).play(world);
					}
					
					if(((Effect) object).removable) {
						pendingRemovals.addElement(object);
						if(activeEvent != null) break;
					}
				}
				
				if(pendingRemovals.size() > 0) {
					for(int k = 0; k < pendingRemovals.size(); k++) {
						// Only queued elements that are still flagged removable are removed; the
						// queue is emptied either way before the next layer.
						if(((Effect) (object = pendingRemovals.elementAt(k))).removable) {
							layer.removeElement(object);
						}
					}
					pendingRemovals.removeAllElements();
				}
			}
		}
	}
	
	private void updateScene() {
		
		// With an active event, only that event ticks. When it finishes, events are processed
		// again in the same frame, so the next event can start at once.
		if(activeEvent != null) {
			activeEvent.tick();
			
			if(activeEvent.finished) {
				activeEvent = null;
				processEvents();
			}
		} else {
			processEvents();
			// Without an event: events fire, the map scrolls to the actor's x, and the world
			// steps.
			if(world.mainActor != null) gameMap.scrollTo(world.mainActor.posX);
			// The world is updated every frame; once a full redraw is pending it stays pending
			// until renderScene clears it, so a false result here cannot cancel it.
			if(world.updateAndCheckHit(gameMap, graphics)) redraw = true;
		}
		
		// Checked in both branches, so losing all lives ends the stage with result 8 even while an
		// event is running.
		if(world.outOfLives) {
			result = 8;
			phase = 6;
		}
	}
	
	public final boolean render(Graphics g) {
		
		if(menuView.active) {
			menuView.paint(g);
			return false;
		}
		
		// Nothing is painted outside phase 3 unless the menu is open.
		switch(phase) {
			case 3:
				renderScene(g);
				break;
		}
		
		return false;
	}
	
	private void renderScene(Graphics g) {
		
		// The event paints straight to the screen. TextBox and SpeechBubble were handed this
		// buffer as their background, so they show the last frame drawn beneath them.
		if(activeEvent != null) {
			activeEvent.render(g, gameState.offsetX, gameState.offsetY);
		} else {

			if(redraw) {
				bufferGraphics.setColor(0, 0, 0);
				bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
			}
			
			// Map layers and actors are painted into the buffer every frame; the black clear and
			// the HUD bars happen only when redraw is set.
			gameMap.renderBackground(bufferGraphics);
			gameMap.renderMidground(bufferGraphics);
	    	gameMap.renderForeground(bufferGraphics);
	    	world.paintActors(bufferGraphics, 0);
	    	gameMap.renderOverlay(bufferGraphics);
	    	
	    	if(redraw) {
	    		drawBottomBar(bufferGraphics);
	    		drawPlayerBar(bufferGraphics);
	    		drawTargetBar(bufferGraphics);
	    		redraw = false;
	    	}
	    	
	    	g.drawImage(buffer, gameState.offsetX, gameState.offsetY, Graphics.TOP | Graphics.LEFT);
		}
		
		// A repaint is requested every frame, whether or not an event is running.
		MainCanvas.requestRepaint();
	}
	
	private void drawBottomBar(Graphics g) {
		// Two copies of the bar: one ending 4 px above bounds[0], one at bounds[2] + 82.
		bottomBar.setPosition(0, GameConfig.bounds[0] - bottomBar.getHeight() - 4);
		bottomBar.paint(g);
		bottomBar.setPosition(0, GameConfig.bounds[2] + 82);
		bottomBar.paint(g);
		
		menuButton.paint(g);
		
		// Three gun icons are drawn right to left from the bottom-right corner, each one frame
		// width further left: weapon 2, then 1, then 0. The chosen weapon uses the frame equal to
		// its index and the others use index + 3.
		gunSprite.setPosition(240 - gunSprite.getWidth(), 274 - gunSprite.getHeight());
		if(world.mainActor.weaponIndex == 2) gunSprite.setFrame(2);
		else gunSprite.setFrame(5);
		gunSprite.paint(g);
		
		gunSprite.setPosition(gunSprite.getX() - gunSprite.getWidth(), gunSprite.getY());
		if(world.mainActor.weaponIndex == 1) gunSprite.setFrame(1);
		else gunSprite.setFrame(4);
		gunSprite.paint(g);
		
		gunSprite.setPosition(gunSprite.getX() - gunSprite.getWidth(), gunSprite.getY());
		if(world.mainActor.weaponIndex == 0) gunSprite.setFrame(0);
		else gunSprite.setFrame(3);
		gunSprite.paint(g);
	}
	
	private void drawTargetBar(Graphics g) {
		// Shows the actor the world last recorded as hitter, with the icon mirrored and draining
		// from the left.
		if(world.lastHitter != null) {
			drawBar(g, GameConfig.barPosition[0], GameConfig.barPosition[1], world.lastHitter.health, world.lastHitter.maxHealth, false);
		}
	}
	
	private void drawPlayerBar(Graphics g) {
		if(world.mainActor != null) {
			hudPanel.paint(g);
			drawBar(g, hudPanel.getX() + 2, hudPanel.getY() + 23, world.mainActor.health, world.mainActor.maxHealth, true);
			// The ammo's last digit is drawn at hud x + 83, and any further digits go to its left.
			drawNumber(g, numberSprites, world.mainActor.ammo, hudPanel.getX() + 83, hudPanel.getY() + 35);
		}
	}
	
	private void drawBar(Graphics g, int x, int y, int value, int max, boolean isPlayer) {
		lifeBar.setPosition(x, y);
		lifeBar.paint(g);
		
		if(isPlayer) lifeIcon.setTransform(Sprite.TRANS_NONE);
		else lifeIcon.setTransform(Sprite.TRANS_MIRROR);
		lifeIcon.setPosition(lifeBar.getX() + 6, lifeBar.getY() + 3);
		lifeIcon.paint(g);
		
		// The black cover is the lost share of the icon's width. For value 30, max 100 and an icon
		// 50 px wide: (1 - 0.3) * 50 = 35 px covered. For the player it is taken from the right
		// edge; for the target it is taken from the left.
		int covered = (int) ((1.0f - ((float) value) / max) * lifeIcon.getWidth());
		g.setColor(0, 0, 0);
		if(isPlayer) {
			g.fillRect(lifeIcon.getX() + lifeIcon.getWidth() - covered, lifeIcon.getY(), covered, lifeIcon.getHeight());
		} else {
			g.fillRect(lifeIcon.getX(), lifeIcon.getY(), covered, lifeIcon.getHeight());
		}
	}
	
	private void finish() {
		// The caller reads done through isFinished.
		if(bgm != null) bgm.stop();
		done = true;
	}
	
	public final boolean isFinished() {
		return done;
	}
	
	public final byte getResult() {
		return result;
	}
	
	public final void onStateChange(int i) {
		switch(i) {
			case 10:
			case 11:
				// bgm stays null until the stage's first music event has run.
				if(bgm != null) bgm.setVolume(gameState.volume);
				// States 10 and 11 reapply gameState.volume to both players.
				if(gameState.soundOn) sfx.setVolume(gameState.volume);
				break;
		}
	}
		
	/**
	 * Negative values are drawn as their absolute value. Digits are drawn right to left, starting
	 * at x, each one sprite width plus 1 px further left. For 305: 5 at x, 0 at x - (w + 1), 3 at
	 * x - 2(w + 1). Zero is drawn as a single 0 frame.
	 */
	private static void drawNumber(Graphics g, Sprite s, int n, int x, int y) {
		if(n < 0) n *= -1;

		if(n == 0) {
			s.setPosition(x, y);	
			s.setFrame(n);
			s.paint(g);
			return;
		}
		
		while(true) {
			s.setPosition(x, y);	
			s.setFrame(n % 10);
			s.paint(g);
			x -= (s.getWidth() + 1);
			n /= 10;
			
			// Turning 0 into -10 lets the next test end the loop once every digit has been drawn.
			if(n == 0) n -= 10;
			if(n <= 0) break;
		}
	}
}
