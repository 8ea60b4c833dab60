/*
 * Each test reaches play through the real menus, waits for the start banner to come and go, then
 * sends keys or taps and checks the player actor, the HUD gun sprite, the in-game menu's mode and
 * the game state. The game loop keeps running, so checks on motion go through waitFor rather than
 * reading positions straight after a key. The @After shutdown lets the next test start a fresh
 * MIDlet in the same JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import org.junit.After;
import org.junit.Test;

/** Jobs 5, 8 and 11: moving, fighting and weapons in play, the in-game menu, touch. */
public class PlayTest {
  /**
   * Stays null if Phone.toMenu throws, which is why stop() checks it.
   */
  private Phone phone;
  private PlayScreen play;
  private Actor player;

  @After
  public void stop() throws Exception {
    if (phone != null) phone.shutdown();
  }

  private void startPlay() throws Exception {
    phone = Phone.toMenu(false);
    play = phone.toPlay();
    // The banner must first be seen, or the wait for a null event below could pass before the
    // banner has begun.
    Phone.waitFor("the start banner", 5000, () -> Phone.get(play, "activeEvent") instanceof StartWinAnimation);
    Phone.waitFor("the start banner to end", 10000, () -> Phone.get(play, "activeEvent") == null);
    player = phone.world().mainActor;
  }

  private InjectScreen menu() {
    return (InjectScreen) Phone.get(play, "menuView");
  }

  @Test
  public void arrowsMoveTheViewFollowsFireAttacksAndTheWeaponKeyCycles() throws Exception {
    startPlay();
    GameMap map = (GameMap) Phone.get(play, "gameMap");
    // A slow machine runs fewer frames in a hold, so each move is awaited from where the last ended.
    int[] at = {player.posX, player.posY};
    // A 400 ms hold spans about two polls of 170 ms, so the player walks more than one step.
    phone.hold(Phone.LEFT, 400);
    Phone.waitFor("a walk left", 3000, () -> player.posX < at[0]);
    assertFalse(player.facingRight);
    at[0] = player.posX;
    phone.hold(Phone.RIGHT, 500);
    // The 20-pixel margin makes a single stray step too little to pass.
    Phone.waitFor("a walk right", 3000, () -> player.posX > at[0] + 20);
    assertTrue(player.facingRight);
    // The view is expected to keep the player 120 pixels from its left edge, clamped at 0, within
    // 16 pixels: posX 200 gives viewX near 80, and posX 90 gives 0.
    Phone.waitFor("the view follows", 3000, () -> Math.abs(Math.max(0, player.posX - 120) - map.viewX) <= 16);
    at[1] = player.posY;
    phone.hold(Phone.UP, 400);
    Phone.waitFor("a walk up", 3000, () -> player.posY < at[1]);
    at[1] = player.posY;
    phone.hold(Phone.DOWN, 400);
    Phone.waitFor("a walk down", 3000, () -> player.posY > at[1]);
    phone.press(Phone.FIRE);
    assertSame(player.attackActions[0], player.action);
    Sprite gun = (Sprite) Phone.get(play, "gunSprite");
    // Starting from weapon 0, the weapon key gives 1, then 2, then wraps back to 0.
    for (int weapon : new int[] {1, 2, 0}) {
      phone.press(Phone.SOFT_RIGHT);
      assertEquals(weapon, player.weaponIndex);
      // The frame is read only after the HUD redraw flag clears, since it is set on that redraw.
      Phone.waitFor("the HUD redrawn", 2000, () -> !(Boolean) Phone.get(play, "redraw"));
      assertEquals("the first weapon's icon is lit only when chosen", weapon == 0 ? 0 : 3, gun.getFrame());
    }
  }

  @Test
  public void menuKeyOpensTheMenuItsCodesVolumeAndQuit() throws Exception {
    startPlay();
    phone.press(Phone.SOFT_LEFT);
    assertTrue(menu().active);
    assertEquals(1, ((Number) Phone.get(menu(), "mode")).intValue());
    int lives = player.lives;
    // Typed while the menu is open, this key sequence is expected to add two lives.
    for (int key : new int[] {Phone.UP, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.DOWN, Phone.UP}) phone.press(key);
    Phone.waitFor("two more lives", 2000, () -> player.lives == lives + 2);
    // Health is lowered first so that the second sequence's refill to 100 can be seen.
    player.health = 30;
    for (int key : new int[] {Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.DOWN, Phone.UP}) phone.press(key);
    Phone.waitFor("full health", 2000, () -> player.health == 100);

    // Down then fire opens mode 4, where each right press raises the volume by 20, both in the
    // state and in the music player.
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(4, ((Number) Phone.get(menu(), "mode")).intValue());
    int volume = phone.state().volume;
    phone.press(Phone.RIGHT);
    assertEquals(volume + 20, phone.state().volume);
    assertEquals(volume + 20, Phone.get(play.bgm, "volume"));
    phone.press(Phone.FIRE);
    assertFalse(menu().active);

    // Two downs then fire open mode 3; left and fire then leave play for the main menu, scene 3.
    phone.press(Phone.SOFT_LEFT);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(3, ((Number) Phone.get(menu(), "mode")).intValue());
    phone.press(Phone.LEFT);
    phone.press(Phone.FIRE);
    Phone.waitFor("the main menu", 5000, () -> phone.scene() instanceof MainMenuScreen);
    assertEquals(3, phone.sceneId());
  }

  @Test
  public void touchOnTheHudButtonsActsAsTheirKeys() throws Exception {
    startPlay();
    // At y 285, near the bottom of the 320-pixel screen, x 200 acts as the weapon key and x 20 as
    // the menu key.
    phone.tap(200, 285);
    assertEquals(1, player.weaponIndex);
    phone.tap(20, 285);
    assertTrue(menu().active);
  }
}
