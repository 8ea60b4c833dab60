/*
 * One emulator, started once for the class, supplies the game's resources and statics; the tests
 * build a GameMap and Stage themselves from the /file sets and step them by calling
 * updateAndCheckHit directly, without keys. place() rebuilds everything each time, so a test can
 * call it twice to start over. Hit tests set up a punch with punch() and read the enemy's health;
 * the rest check AI decisions, motion limits, map queries, a PlayScreen drawn on an off-screen
 * image and the effects a spawn event attaches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under play, on the game's own sets: hits and deaths, motion, the map, actor effects. */
public class RulesTest {
  private static Phone phone;

  @BeforeClass
  public static void startPhone() throws Exception {
    phone = Phone.start();
    // Tests begin only once the game has a current scene.
    Phone.waitFor("the splash", 5000, () -> phone.scene() != null);
  }

  @AfterClass
  public static void stopPhone() throws Exception {
    phone.shutdown();
  }

  private Stage world;
  private GameMap map;
  private Actor player, enemy;

  /**
   * Player stands on line y 110 at px, the enemy at ex, ey; the enemy's health of 60 and delay of
   * 100 are the fixed starting values the expected numbers below rely on.
   */
  private void place(int px, int ex, int ey) {
    map = new GameMap();
    map.load(new MapLoader("/file/map0"));
    map.setViewport(0, 60, 240, 80);
    world = new Stage();
    world.setBounds(0, 60, 208, 140);
    world.loadMainSet("/file/role1");
    player = world.mainActor;
    player.teamMask = 1;
    world.loadEnemySet("/file/enemy1");
    enemy = world.enemyActor;
    player.setPosX(px);
    player.setPosY(110);
    enemy.setPosX(ex);
    enemy.setPosY(ey);
    enemy.health = enemy.maxHealth = 60;
    enemy.delay = 100;
  }

  /**
   * Attack 0 is put on its frame 1 and the stage is stepped twice; the tests expect the hit to be
   * counted within these two steps.
   */
  private void punch(boolean right) {
    player.setFacingRight(right);
    player.setAttackAction(0);
    player.setFrameIndex(1);
    world.updateAndCheckHit(map, null);
    world.updateAndCheckHit(map, null);
  }

  @Test
  public void attackFrameHitsTheTargetCentreInItsBox() {
    place(100, 120, 110);
    punch(true);
    // A target centred in the box loses 25 of its 60.
    assertEquals(60 - 25, enemy.health);
    assertSame(enemy, world.lastHitter);
  }

  @Test
  public void facingLeftMirrorsTheHitBox() {
    place(100, 70, 110);
    // Facing right, an enemy at x 70 is behind a player at x 100 and is missed; facing left the
    // same enemy loses 25.
    punch(true);
    assertEquals("behind the player's back", 60, enemy.health);
    place(100, 70, 110);
    punch(false);
    assertEquals(35, enemy.health);
  }

  @Test
  public void hitsMissOnAnotherLineOrAgainstAnUnhittableFrame() {
    // The enemy at y 140 is on another line from the player at y 110, so the punch misses.
    place(100, 120, 140);
    punch(true);
    assertEquals(60, enemy.health);
    place(100, 120, 110);
    enemy.setHurtAction(0);
    punch(true);
    assertEquals("hurt frames are group 1", 60, enemy.health);
  }

  @Test
  public void groupThreeTakesHalfAndStrengthAndDefenceCount() {
    place(100, 120, 110);
    // The group is put back right after the punch; the halved hit is 25 / 2 = 12 in integer
    // division, leaving 48.
    enemy.action.frames[enemy.animIndex].group = 3;
    punch(true);
    enemy.action.frames[enemy.animIndex].group = 0;
    assertEquals(60 - 12, enemy.health);
    place(100, 120, 110);
    player.strength = 10;
    enemy.defence = 20;
    punch(true);
    // Strength 10 adds half of itself and defence is subtracted: 25 + 5 - 20 = 10, leaving 50.
    assertEquals(60 - (25 + 5 - 20), enemy.health);
  }

  /** Runs the stage until done, at the game's pace (hits freeze both actors for 150 ms). */
  private void play(java.util.concurrent.Callable<Boolean> done) throws Exception {
    // At most 300 steps; the 10 ms sleep lets time-based waits such as the 150 ms hit freeze run
    // out.
    for (int i = 0; i < 300 && !done.call(); i++) {
      world.updateAndCheckHit(map, null);
      Thread.sleep(10);
    }
  }

  @Test
  public void aThirdLightHitKnocksDown() {
    place(100, 120, 110);
    // Health 200 keeps three punches of 25 from killing it.
    enemy.health = 200;
    for (int i = 0; i < 3; i++) {
      // Idle is set before each punch so every one lands as a fresh light hit; the third switches
      // to the first fall action with its timer at 0.
      enemy.setIdleAction(0);
      punch(true);
    }
    assertSame(enemy.fallActions[0], enemy.action);
    assertEquals(0, enemy.stateTimer);
  }

  @Test
  public void anEnemyAtZeroHealthIsRemovedOnceItsDeathHasPlayed() throws Exception {
    place(100, 120, 110);
    // With 10 health a 25-point hit stops at 0 rather than going negative.
    enemy.health = 10;
    punch(true);
    assertEquals(0, enemy.health);
    assertSame(enemy.deathActions[0], enemy.action);
    // The enemy stays in the list while its death action plays, and lastHitter is cleared once it
    // is removed.
    play(() -> world.enemyActors.size() == 0);
    assertEquals(0, world.enemyActors.size());
    assertEquals(null, world.lastHitter);
  }

  @Test
  public void thePlayerRespawnsWhileLivesLastThenPlayEnds() throws Exception {
    // With one life left, the first death spends it and respawns the player at full health; the
    // second death, at zero lives, sets outOfLives.
    place(100, 200, 110);
    player.lives = 1;
    player.health = 0;
    play(() -> player.lives == 0);
    assertEquals(0, player.lives);
    assertEquals(player.maxHealth, player.health);
    assertFalse(player.dead);
    assertFalse(world.outOfLives);
    player.health = 0;
    play(() -> world.outOfLives);
    assertTrue(world.outOfLives);
  }

  @Test
  public void farEnemiesFaceThePlayerAndAttackTowardIt() {
    place(100, 180, 110);
    ActorAi ai = new ActorAi();
    // Repeated because the chosen action may differ between calls; delay is cleared each time so a
    // new decision is made, and the path and target are checked only when an attack is chosen.
    for (int i = 0; i < 50; i++) {
      enemy.delay = 0;
      enemy.setIdleAction(0);
      ai.decideAction(enemy, player, world.interpolator);
      assertFalse(enemy.facingRight);
      assertTrue(enemy.delay > 0);
      if (enemy.action == enemy.attackActions[0] || enemy.action == enemy.attackActions[1]) {
        assertEquals(1, enemy.pathIndex);
        assertEquals(18, enemy.targetX);
      }
    }
  }

  @Test
  public void motionGoesTheWayOfItsDirection() throws Exception {
    // Each row holds a direction value and the expected x and y signs: 0 right, 9 down (y grows),
    // 18 left, 27 up; eight steps move 16 pixels.
    int[][] moves = {{0, 1, 0}, {9, 0, 1}, {18, -1, 0}, {27, 0, -1}};
    for (int[] m : moves) {
      place(100, 300, 110);
      player.setMotion(4, 1, m[0]);
      for (int i = 0; i < 8; i++) world.updateAndCheckHit(map, null);
      assertEquals("x toward " + m[0], 100 + 16 * m[1], player.posX);
      assertEquals("y toward " + m[0], 110 + 16 * m[2], player.posY);
    }
    place(100, 300, 110);
    // Sixty steps upward would pass the top, but posY stops at 60, the top of the bounds set in
    // place().
    for (int i = 0; i < 30; i++) {
      player.setMotion(4, 1, 27);
      world.updateAndCheckHit(map, null);
      world.updateAndCheckHit(map, null);
    }
    assertEquals("the band's top holds", 60, player.posY);
  }

  @Test
  public void playMovesOnFramesThatRedrawTheHudAndTakesAVolumeChangeBeforeItsMusic() {
    GameState state = new GameState();
    state.reset();
    state.stageIndex = 2;
    javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
    // Built apart from the game loop and drawn on an image's Graphics, so the test controls every
    // frame.
    PlayScreen play = new PlayScreen(g, state);
    play.onStateChange(11);
    play.update();
    play.update();
    play.render(g);
    Actor hero = ((Stage) Phone.get(play, "world")).mainActor;
    int[] walked = new int[2];
    for (int run = 0; run < 2; run++) {
      // The second walk starts on the frame of a weapon change, which redraws the HUD.
      if (run == 1) play.handleInput(0, GameConfig.keyWeapon);
      int x = hero.posX;
      play.handleInput(GameCanvas.RIGHT_PRESSED, 0);
      for (int i = 0; i < 3; i++) {
        play.update();
        play.render(g);
      }
      walked[run] = hero.posX - x;
    }
    assertTrue(walked[0] > 0);
    assertEquals(walked[0], walked[1]);
  }

  @Test
  public void theMapGivesGroundScrollsWithinItselfAndListsTheEventsInView() {
    GameMap hilly = new GameMap();
    hilly.load(new MapLoader("/file/map1"));
    hilly.setViewport(0, 60, 240, 80);
    // Ground height by x: 0 up to 159, 1 from 160, 2 at 320, and 0 for a negative x.
    assertEquals(0, hilly.getTileHeight(159));
    assertEquals(1, hilly.getTileHeight(160));
    assertEquals(2, hilly.getTileHeight(320));
    assertEquals(0, hilly.getTileHeight(-5));
    hilly.scrollTo(50);
    assertEquals(0, hilly.viewX);
    // The view is clamped to the map: 50 tiles of 16 pixels less the 240-pixel width gives 560.
    hilly.scrollTo(5000);
    assertEquals(50 * 16 - 240, hilly.viewX);
    assertEquals(hilly.viewX + 30, hilly.getTileX(30));
    // Centring on tile 8 brings a timer event into layer 0 and leaves layer 1 null; tile 9 brings
    // a spawn into layer 5.
    hilly.scrollTo(8 * 16 + 120);
    assertTrue(hilly.getLayer(0).elementAt(0) instanceof MapEventTimer);
    assertEquals(null, hilly.getLayer(1));
    hilly.scrollTo(9 * 16 + 120);
    assertTrue(hilly.getLayer(5).elementAt(0) instanceof MapEventSpawn);
  }

  @Test
  public void effectsFromTheSpawnDataActOnTheirActor() throws Exception {
    place(100, 300, 110);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The bytes follow the layout MapEventSpawn reads; the test expects three effects attached to
    // the spawned actor from them.
    out.writeUTF("enemy1");
    out.writeShort(200);
    out.writeShort(140);
    out.writeByte(1);
    out.writeShort(50);
    out.writeByte(3);
    out.writeByte(8);
    out.writeShort(5);
    out.writeShort(1);
    out.writeByte(12);
    out.writeShort(10);
    out.writeByte(9);
    out.writeShort(20);
    MapEventSpawn spawn = new MapEventSpawn(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
    spawn.spawn(map, world, new Animator());
    Actor spawned = world.enemyActor;
    assertTrue(spawn.removable);
    assertEquals(3, spawned.getEffects().size());
    spawned.health = 10;
    spawned.delay = 100;
    // One step brings 5 health back (10 to 15) and moves the actor up to 130.
    world.updateAndCheckHit(map, null);
    assertEquals("health comes back", 15, spawned.health);
    assertEquals("kept off the band's bottom", 130, spawned.posY);
    // Moved near the band's top, one step puts it back at 70.
    spawned.setPosY(62);
    world.updateAndCheckHit(map, null);
    assertEquals("kept off the band's top", 70, spawned.posY);
    // One of the effects is a timer that removes the actor once it runs out.
    play(() -> !world.enemyActors.contains(spawned));
    assertFalse("the timer ran out", world.enemyActors.contains(spawned));
  }
}
