package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
}
