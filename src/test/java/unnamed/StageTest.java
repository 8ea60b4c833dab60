/*
 * Plays stage 0 through keys in the emulator, walking right with walkUntil and turning event pages
 * with fire, and sets actor fields directly to force a kill, a death or a lost last life. The
 * tests check the enemy spawns, the events in order, the block event in the map layers, the
 * continue screen, the save written at the stage end, loading it after a restart, and a damaged
 * save. All starts in one JVM share Phone.HOME, so record stores written by one start are read by
 * later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Jobs 6, 7, 9 and 10 in stage 0: enemies, the map's events, the continue screen, save and load. */
public class StageTest {
  /**
   * Stays null if Phone.toMenu throws, which stop() checks.
   */
  private Phone phone;
  private PlayScreen play;
  private Stage world;

  @After
  public void stop() throws Exception {
    if (phone != null) phone.shutdown();
  }

  private void startPlay() throws Exception {
    phone = Phone.toMenu(false);
    play = phone.toPlay();
    world = phone.world();
  }

  private Object event() {
    return Phone.get(play, "activeEvent");
  }

  /** Walks right, turning the pages of whatever event takes the screen, until done. */
  private void walkUntil(String what, Callable<Boolean> done) throws Exception {
    // One 90-second budget covers the whole walk, however many events it passes.
    long end = System.currentTimeMillis() + 90000;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out walking to " + what);
      // An active event takes fire to move on; otherwise each turn is a 300 ms walk right.
      if (event() != null) phone.press(Phone.FIRE);
      else phone.hold(Phone.RIGHT, 300);
    }
  }

  private boolean layersHold(Class<?> type) {
    GameMap map = (GameMap) Phone.get(play, "gameMap");
    // Layers 0 to 5 are searched; a null layer is skipped.
    for (int z = 0; z < 6; z++) {
      Vector layer = map.getLayer(z);
      for (int i = 0; layer != null && i < layer.size(); i++) if (type.isInstance(layer.elementAt(i))) return true;
    }
    return false;
  }

  @Test
  public void enemiesSpawnComeAtThePlayerDieAndTheLastLifeEndsPlay() throws Exception {
    startPlay();
    walkUntil("the enemies", () -> world.enemyActors.size() == 2);
    Actor enemy = (Actor) world.enemyActors.elementAt(0), player = world.mainActor;
    assertEquals("enemy1.png", enemy.name);
    int x = enemy.posX;
    // The enemy has started toward the player when its x drops below where it spawned.
    Phone.waitFor("an enemy coming at the player", 15000, () -> enemy.posX < x);
    // The enemy is frozen in idle with low health and the player is put 20 pixels to its left
    // facing it, so fire presses land.
    enemy.delay = 1000;
    enemy.setIdleAction(0);
    enemy.health = 20;
    player.setPosX(enemy.posX - 20);
    player.setPosY(enemy.posY);
    player.setFacingRight(true);
    // At most ten presses, stopping as soon as the enemy is gone.
    for (int i = 0; i < 10 && world.enemyActors.contains(enemy); i++) phone.press(Phone.FIRE);
    Phone.waitFor("the enemy removed", 5000, () -> !world.enemyActors.contains(enemy));
    int lives = player.lives;
    player.health = 0;
    Phone.waitFor("a life lost and the player back", 10000, () -> player.lives == lives - 1 && !player.dead);
    player.lives = 0;
    player.health = 0;
    Phone.waitFor("the continue screen", 10000, () -> phone.sceneId() == 8);
  }

  @Test
  public void stageZeroEventsRunInTurnAndTheEndSavesAndOpensStageOne() throws Exception {
    startPlay();
    Phone.waitFor("the start banner", 5000, () -> event() instanceof StartWinAnimation);
    assertNotNull("the stage music", play.bgm);
    walkUntil("the speech bubble", () -> event() instanceof SpeechBubble);
    SpeechBubble bubble = (SpeechBubble) event();
    int pages = 0;
    while (!bubble.finished) {
      // The bubble's state 6 is where the test turns the page with fire and counts it.
      Phone.waitFor("a page printed", 5000, () -> bubble.finished || (Byte) Phone.get(bubble, "state") == 6);
      if ((Byte) Phone.get(bubble, "state") == 6) {
        pages++;
        phone.press(Phone.FIRE);
      }
    }
    // At least two pages, with every character of the text printed.
    assertTrue("pages: " + pages, pages >= 2);
    assertEquals(bubble.fullText.length(), bubble.textIndex);
    walkUntil("the text box", () -> event() instanceof TextBox);
    walkUntil("the enemies", () -> world.enemyActors.size() == 2);
    SoundPlayer music = play.bgm;
    // While both enemies live, the block event is in the map and the text box has closed.
    assertTrue("the block holds", layersHold(BlockEvent.class));
    Thread.sleep(500);
    assertFalse(event() instanceof TextBox);
    for (int i = 0; i < 2; i++) ((Actor) world.enemyActors.elementAt(i)).health = 0;
    // An enemy's hit may have pushed the player, and the view, back off the block's tile: walk on.
    walkUntil("the next text box once the enemies are gone", () -> event() instanceof TextBox);
    assertFalse(layersHold(BlockEvent.class));
    // The same SoundPlayer object is kept when the music changes.
    assertEquals("the music changed in the same player", music, play.bgm);
    // Scene 6 is reached with stage index 1 and one record in the "save" store.
    walkUntil("the stage end", () -> phone.sceneId() == 6);
    assertEquals(1, phone.state().stageIndex);
    RecordStore store = RecordStore.openRecordStore("save", false);
    assertEquals(1, store.getNumRecords());
    store.closeRecordStore();
  }

  @Test
  public void continueReplaysTheStageAndNoLeadsToTheMenu() throws Exception {
    startPlay();
    // Zero lives and zero health bring the title screen in phase 1, the continue screen.
    world.mainActor.lives = 0;
    world.mainActor.health = 0;
    Phone.waitFor("the continue screen", 10000, () -> phone.scene() instanceof TitleScreen && (Byte) Phone.get(phone.scene(), "phase") == 1);
    // Selection 1 replays the stage as scene 7, with weapon 0, 3 ammo and the continue flag
    // cleared.
    phone.press(Phone.RIGHT);
    assertEquals(1, ((Number) Phone.get(phone.scene(), "selection")).intValue());
    phone.press(Phone.FIRE);
    Phone.waitFor("the stage again", 10000, () -> phone.scene() instanceof PlayScreen);
    assertEquals(7, phone.sceneId());
    play = (PlayScreen) phone.scene();
    world = phone.world();
    assertEquals(0, world.mainActor.weaponIndex);
    assertEquals(3, world.mainActor.ammo);
    assertFalse(phone.state().continueFlag);
    world.mainActor.lives = 0;
    world.mainActor.health = 0;
    Phone.waitFor("the continue screen", 10000, () -> phone.scene() instanceof TitleScreen && (Byte) Phone.get(phone.scene(), "phase") == 1);
    phone.press(Phone.LEFT);
    phone.press(Phone.RIGHT);
    phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", 10000, () -> phone.scene() instanceof MainMenuScreen);
  }

  @Test
  public void theStageEndSavesAndLoadGameResumesAfterARestart() throws Exception {
    startPlay();
    world.mainActor.lives = 5;
    // Moved to x 700 so the walk to the stage end is short; the five lives are checked after
    // loading.
    world.mainActor.setPosX(700);
    walkUntil("the stage end", () -> phone.sceneId() == 6);
    // A restart in the same JVM reads the store saved before it.
    phone.shutdown();
    phone = Phone.toMenu(false);
    phone.press(Phone.FIRE);
    phone.press(Phone.DOWN);
    // Waits until the second menu entry is the load item before choosing it.
    Phone.waitFor("the load item", 3000, () -> ((short[]) Phone.get(phone.scene(), "menuOrder"))[1] == 1);
    phone.press(Phone.FIRE);
    assertTrue(phone.state().gameLoaded);
    Phone.waitFor("stage 1's intro", 5000, () -> phone.scene() instanceof StageScene);
    assertEquals(1, phone.state().stageIndex);
    Phone.waitFor("stage 1's play", 30000, () -> phone.scene() instanceof PlayScreen);
    assertEquals(5, phone.world().mainActor.lives);
  }

  @Test
  public void aDamagedSaveLoadsNothing() throws Exception {
    phone = Phone.toMenu(false);
    // listRecordStores can return null when no store exists, so an empty array stands in for it.
    for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
      RecordStore.deleteRecordStore(name);
    }
    RecordStore store = RecordStore.openRecordStore("save", true);
    // A two-byte record must leave the game unloaded and on stage 0.
    store.addRecord(new byte[] {1, 2}, 0, 2);
    store.closeRecordStore();
    phone.state().loadGame();
    assertFalse(phone.state().gameLoaded);
    assertEquals(0, phone.state().stageIndex);
  }
}
