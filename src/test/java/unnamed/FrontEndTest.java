/*
 * Drives the game through a `Phone` helper, pressing keys and reading the screens' private fields
 * by name, to check the sound question, the main menu's scrolling and items, the stage intro and
 * the volume slider. Each test starts its own phone, either at the sound question or past it at
 * the menu, and `stop` shuts it down afterwards. Key presses act asynchronously, so most checks
 * poll with `Phone.waitFor` under a time limit rather than asserting at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.GameMIDlet;
import java.io.DataInputStream;
import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Jobs 2, 3 (a to f), 4 and 12: the wav question, the main menu, the stage intro and the volume. */
public class FrontEndTest {
  private Phone phone;

  /**
   * The null check covers a test that failed before it assigned a phone.
   */
  @After
  public void stop() throws Exception {
    if (phone != null) phone.shutdown();
  }

  private MainMenuScreen menu() {
    return (MainMenuScreen) phone.scene();
  }

  /** Shows the menu and scrolls down to item n (0 new game .. 5 exit). */
  private void open(int n) throws Exception {
    // The first key only shows the menu. Each `DOWN` then waits for `scrollTarget` to return to 0,
    // so the next press is not taken mid-scroll.
    phone.press(Phone.FIRE);
    for (int i = 0; i < n; i++) {
      phone.press(Phone.DOWN);
      Phone.waitFor("the scroll", 3000, () -> (short) 0 == (Short) Phone.get(menu(), "scrollTarget"));
    }
    // Slot 1 of the order is the item shown, so after n steps down it must hold n. For example,
    // two steps from {5, 0, 1, 2, 3, 4} give {1, 2, 3, 4, 5, 0}.
    assertEquals(n, ((short[]) Phone.get(menu(), "menuOrder"))[1]);
    phone.press(Phone.FIRE);
  }

  private InjectScreen overlay() {
    return (InjectScreen) Phone.get(menu(), "menuView");
  }

  @Test
  public void wavAnswerDecidesTheWavPlayers() throws Exception {
    // The wav answer decides whether the title's wav player is made at all.
    phone = Phone.toMenu(true);
    assertTrue(phone.state().soundOn);
    assertNotNull(Phone.get(menu(), "titleSound"));
    phone.shutdown();
    phone = Phone.toMenu(false);
    assertFalse(phone.state().soundOn);
    assertNull(Phone.get(menu(), "titleSound"));
  }

  private static int pixel(Image image, int x, int y) {
    int[] argb = new int[1];
    image.getRGB(argb, 0, 1, x, y, 1, 1);
    return argb[0];
  }

  @Test
  public void theWavQuestionLightsOnlyTheChosenButton() throws Exception {
    phone = Phone.start();
    // wav_yn.png's frames, top down: yes selected, yes unselected, no unselected, no selected.
    Image sheet = Image.createImage("/images/wav_yn.png");
    // The sheet stacks four frames of equal height `h`. Comparing each frame's top-left pixel with
    // the screen pixel at a button's position shows which frame was drawn there.
    int h = sheet.getHeight() / 4;
    GameState answer = new GameState();
    MenuScene question = new MenuScene(answer);
    short[] at = (short[]) Phone.get(question, "buttonPos");
    Image screen = Image.createImage(240, 320);
    for (boolean yes : new boolean[] {true, false}) {
      answer.soundOn = yes;
      question.render(screen.getGraphics());
      // Choosing yes must show yes-selected (row 0) and no-unselected (row 2h). Choosing no must
      // show yes-unselected (row h) and no-selected (row 3h).
      assertEquals("yes, chosen " + yes, pixel(sheet, 0, yes ? 0 : h), pixel(screen, at[0], at[2]));
      assertEquals("no, chosen " + !yes, pixel(sheet, 0, yes ? 2 * h : 3 * h), pixel(screen, at[1], at[2]));
    }
  }

  @Test
  public void menuScrollsOneItemAtATimeBothWays() throws Exception {
    phone = Phone.toMenu(false);
    assertFalse((Boolean) Phone.get(menu(), "started"));
    phone.press(Phone.FIRE);
    assertTrue("the first key shows the menu", (Boolean) Phone.get(menu(), "started"));
    short[] order = (short[]) Phone.get(menu(), "menuOrder");
    phone.press(Phone.DOWN);
    Phone.waitFor("down", 3000, () -> order[1] == 1);
    phone.press(Phone.UP);
    Phone.waitFor("up", 3000, () -> order[1] == 0);
    phone.press(Phone.UP);
    // A second `UP` wraps round: the last item comes to the front, leaving exit (5) in slot 1.
    Phone.waitFor("up past the first item", 3000, () -> order[1] == 5);
    assertEquals("[4, 5, 0, 1, 2, 3]", Arrays.toString(order));
    // `SOFT_RIGHT` is the back key. The menu must return to scene 3 with the menu hidden again.
    phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor("back reopens the menu", 3000, () -> phone.scene() instanceof MainMenuScreen && phone.scene() != null
        && !(Boolean) Phone.get(phone.scene(), "started"));
    assertEquals(3, phone.sceneId());
  }

  @Test
  public void newGameStartsStageZeroWithNothingKeptAndTheIntroLeadsToPlay() throws Exception {
    phone = Phone.toMenu(false);
    // A stage counter and a kept player are set first, so the test shows that New game clears
    // both.
    phone.state().stageIndex = 3;
    phone.state().savedActor = new Actor(new DataInputStream(getClass().getResourceAsStream("/file/role1")), new Stage());
    open(0);
    Phone.waitFor("the stage intro", 5000, () -> phone.scene() instanceof StageScene);
    assertEquals(0, phone.state().stageIndex);
    assertNull(phone.state().savedActor);
    StageScene intro = (StageScene) phone.scene();
    Phone.waitFor("the intro's text typing", 5000, () -> ((StringBuffer) Phone.get(intro, "textBuffer")).length() > 5);
    // The intro types its text a little at a time, so only a prefix of stage 0's text can be
    // compared.
    assertTrue(GameConfig.stageTexts[0].startsWith(Phone.get(intro, "textBuffer").toString()));
    Phone.waitFor("play", 30000, () -> phone.scene() instanceof PlayScreen);
    assertEquals(7, phone.sceneId());
  }

  @Test
  public void loadWithoutSaveKeepsTheMenu() throws Exception {
    phone = Phone.toMenu(false);
    open(1);
    // The wait gives the menu time to act on Load before the test checks that it stayed in scene
    // 3.
    Thread.sleep(500);
    assertFalse(phone.state().gameLoaded);
    assertEquals(1, ((Number) Phone.get(menu(), "state")).intValue());
    assertEquals(3, phone.sceneId());
  }

  @Test
  public void volumeSliderStepsByTwentyAndReachesTheMusic() throws Exception {
    phone = Phone.toMenu(false);
    open(2);
    assertTrue(overlay().active);
    assertEquals(4, ((Number) Phone.get(overlay(), "mode")).intValue());
    Object music = Phone.get(menu(), "titleMusic");
    // The volume is set after the slider opens. Each `RIGHT` adds 20 up to 100 and `LEFT` takes 20
    // off: 40 becomes 60, 80, 100, 100, then 80. The music player's own volume must follow every
    // step.
    phone.state().volume = 40;
    int[] keys = {Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT};
    int[] volumes = {60, 80, 100, 100, 80};
    for (int i = 0; i < keys.length; i++) {
      phone.press(keys[i]);
      assertEquals(volumes[i], phone.state().volume);
      assertEquals(volumes[i], Phone.get(music, "volume"));
    }
    phone.press(Phone.FIRE);
    assertFalse(overlay().active);
    assertEquals(80, phone.state().volume);
  }

  @Test
  public void aboutShowsTheJadValuesAndScrolls() throws Exception {
    phone = Phone.toMenu(false);
    open(3);
    InjectScreen about = overlay();
    assertEquals(2, ((Number) Phone.get(about, "mode")).intValue());
    // The about lines join the labels of `Consts.ABOUT_TEXT` to the application's name and version
    // values.
    String text = String.join("\n", (String[]) Phone.get(about, "textLines"));
    assertTrue(text, text.contains(Consts.ABOUT_TEXT[1] + "Program"));
    assertTrue(text, text.contains(Consts.ABOUT_TEXT[3] + "1.0.0"));
    assertTrue(text, text.contains("http://localhost/program"));
    phone.press(Phone.DOWN);
    assertEquals(1, ((Number) Phone.get(about, "scrollPos")).intValue());
    phone.press(Phone.UP);
    assertEquals(0, ((Number) Phone.get(about, "scrollPos")).intValue());
    // `SOFT_LEFT` closes the about box.
    phone.press(Phone.SOFT_LEFT);
    assertFalse(about.active);
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    phone = Phone.toMenu(false);
    open(5);
    Phone.waitFor("scene 50", 5000, () -> phone.sceneId() == 50);
    Phone.waitFor("the MIDlet destroyed", 5000, () -> GameMIDlet.instance == null);
  }

  @Test
  public void linkRequestsTheCorpUrlThenEnds() throws Exception {
    phone = Phone.toMenu(false);
    open(4);
    Phone.waitFor("scene 50", 5000, () -> phone.sceneId() == 50);
  }

  @Test
  public void afterTheLastStageTheEndingLeadsToTheMenu() throws Exception {
    phone = Phone.toMenu(false);
    // Saving stage 6, the ending, and then choosing Load must lead to the ending intro. The long
    // wait covers its typing before the menu comes back.
    phone.state().savedActor = new Actor(new DataInputStream(getClass().getResourceAsStream("/file/role1")), new Stage());
    phone.state().stageIndex = 6;
    phone.state().save();
    open(1);
    Phone.waitFor("the ending intro", 5000, () -> phone.scene() instanceof StageScene);
    assertEquals(6, phone.state().stageIndex);
    Phone.waitFor("back to the menu", 40000, () -> phone.sceneId() == 3 && phone.scene() instanceof MainMenuScreen);
  }
}
