package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;
import org.junit.After;
import org.junit.Test;

/** Job 1: the program starts full screen, the splash asks about sound, then the logo runs and scene 2 follows. */
public class StartTest {
  private Phone phone;

  @After
  public void stop() throws Exception {
    if (phone != null) phone.shutdown();
  }

  @Test
  public void splashAsksForSoundThenLogoLeadsToScene2() throws Exception {
    phone = Phone.start();
    Phone.waitFor("the splash with its question", 5000,
        () -> phone.scene() instanceof SplashScreen && ((SplashScreen) phone.scene()).menuView.active);
    assertEquals(1, phone.sceneId());
    // Full screen: the canvas gets all of 240x320, and the state records the same size.
    assertEquals(240, phone.canvas.getWidth());
    assertEquals(320, phone.canvas.getHeight());
    assertEquals(240, phone.state().screenWidth);
    assertEquals(320, phone.state().screenHeight);

    SplashScreen splash = (SplashScreen) phone.scene();
    InjectScreen question = splash.menuView;
    // Mode 3, sub mode 1: a two-button question with the cursor on the first.
    assertEquals(3, ((Number) Phone.get(question, "mode")).intValue());
    assertEquals(1, question.subMode);
    assertEquals(0, question.cursor);
    // Right moves the cursor back, left forward, both wrapping within 0..1.
    int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT};
    int[] cursors = {1, 0, 1, 0};
    for (int i = 0; i < keys.length; i++) {
      phone.press(keys[i]);
      assertEquals("cursor after key " + i, cursors[i], question.cursor);
    }
    // The first button means no sound: volume 0 (a new game state starts at 40).
    assertEquals(40, phone.state().volume);
    // FIRE on the first button, no sound.
    phone.press(Phone.FIRE);
    assertTrue("the question closes on fire", !question.active);
    assertEquals(0, phone.state().volume);

    Sprite logo = (Sprite) Phone.get(splash, "logoSprite");
    // 17 frames, so the last is 16; scene 2 follows after it.
    Phone.waitFor("the logo's last frame", 10000, () -> logo.getFrame() == 16);
    assertEquals(17, logo.getFrameSequenceLength());
    Phone.waitFor("scene 2, the wav question", 15000, () -> phone.sceneId() == 2);
  }
}
