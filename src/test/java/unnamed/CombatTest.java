package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of Stage.resolveCollisions and removeDeadActors, on the game's own sets. */
public class CombatTest {
  private static Phone phone;

  @BeforeClass
  public static void startPhone() throws Exception {
    phone = Phone.start();
    Phone.waitFor("the splash", 5000, () -> phone.scene() != null);
  }

  @AfterClass
  public static void stopPhone() throws Exception {
    phone.shutdown();
  }

  private Stage world;
  private GameMap map;
  private Actor player, enemy;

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
    assertEquals(60 - 25, enemy.health);
    assertSame(enemy, world.lastHitter);
  }

  @Test
  public void facingLeftMirrorsTheHitBox() {
    place(100, 70, 110);
    punch(true);
    assertEquals("behind the player's back", 60, enemy.health);
    place(100, 70, 110);
    punch(false);
    assertEquals(35, enemy.health);
  }

  @Test
  public void hitsMissOnAnotherLineOrAgainstAnUnhittableFrame() {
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
    enemy.action.frames[enemy.animIndex].group = 3;
    punch(true);
    enemy.action.frames[enemy.animIndex].group = 0;
    assertEquals(60 - 12, enemy.health);
    place(100, 120, 110);
    player.width = 10;
    enemy.offsetX = 20;
    punch(true);
    assertEquals(60 - (25 + 5 - 20), enemy.health);
  }

  /** Runs the stage until done, at the game's pace (hits freeze both actors for 150 ms). */
  private void play(java.util.concurrent.Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 300 && !done.call(); i++) {
      world.updateAndCheckHit(map, null);
      Thread.sleep(10);
    }
  }

  @Test
  public void aThirdLightHitKnocksDown() {
    place(100, 120, 110);
    enemy.health = 200;
    for (int i = 0; i < 3; i++) {
      enemy.setIdleAction(0);
      punch(true);
    }
    assertSame(enemy.fallActions[0], enemy.action);
    assertEquals(0, enemy.stateTimer);
  }

  @Test
  public void anEnemyAtZeroHealthIsRemovedOnceItsDeathHasPlayed() throws Exception {
    place(100, 120, 110);
    enemy.health = 10;
    punch(true);
    assertEquals(0, enemy.health);
    assertSame(enemy.deathActions[0], enemy.action);
    play(() -> world.enemyActors.size() == 0);
    assertEquals(0, world.enemyActors.size());
    assertEquals(null, world.lastHitter);
  }

  @Test
  public void thePlayerRespawnsWhileLivesLastThenPlayEnds() throws Exception {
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
}
