package unnamed;

import game.GameMIDlet;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs game.GameMIDlet in MicroEmulator 2.0.4, in this JVM and headless: a 240x320 device, program.jad
 * for getAppProperty, the file record store. The MIDlet is loaded by the system class loader
 * ("--appclassloader system"), so tests share the game's classes and statics.
 * <p>Keys go in as on the emulator's window, through DisplayAccess.keyPressed/keyReleased: the GameCanvas
 * latches the key's game-action bit (getKeyStates() reports it at the next poll even after the release)
 * and canvas.keyPressed(code) gets the code. The game polls every 5 frames (about 170 ms), so a key held
 * longer is seen more than once: press() is one tap (seen once), hold() keeps a key down.
 * <p>RMS: the file store writes to ${user.home}/.microemulator/suite-null/ (MicroEmulator reads user.home
 * once per JVM). This class points user.home at a fresh folder under target/ before that, so tests never
 * touch the user's store, and a second start() in the same JVM reads what the first one saved.
 * Surefire runs each test class in its own JVM.
 */
public final class Phone {
  /**
   * Key codes as the emulator's window hands them to DisplayAccess; press(), hold() and the tests
   * use only these.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  public static final File HOME;

  static {
    // Set before any AWT class loads, since AWT reads this property once; a display lookup could
    // otherwise fail on a machine without a screen.
    System.setProperty("java.awt.headless", "true");
    try {
      File target = new File("target");
      target.mkdirs();
      // A new folder per JVM, so each test class starts with no record stores; it is absolute so
      // user.home does not depend on the working directory.
      HOME = Files.createTempDirectory(target.toPath(), "phone-home-").toFile().getAbsoluteFile();
    } catch (Exception e) {
      // A static initializer cannot throw the checked exception; after this error every later use
      // of Phone in the JVM fails.
      throw new ExceptionInInitializerError(e);
    }
    // Must come before the first Headless.main, as MicroEmulator reads user.home only once per
    // JVM.
    System.setProperty("user.home", HOME.getPath());
  }

  public final GameMIDlet midlet;
  public final MainCanvas canvas;

  private Phone(GameMIDlet midlet, MainCanvas canvas) {
    this.midlet = midlet;
    this.canvas = canvas;
  }

  /** Starts the game and waits until its MainCanvas is the current screen. */
  public static Phone start() throws Exception {
    // Cleared so the wait below cannot pass on a MIDlet left over from an earlier start().
    GameMIDlet.instance = null;
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--resizableDevice", "240", "320",
        "--propertiesjad", "program.jad", "game.GameMIDlet"});
    // The instance is tested first because display() needs it; a set instance alone does not mean
    // MainCanvas is showing.
    waitFor("GameMIDlet started with MainCanvas current", 10000, () -> GameMIDlet.instance != null
        && display(GameMIDlet.instance).getCurrent() instanceof MainCanvas);
    GameMIDlet m = GameMIDlet.instance;
    // The canvas stays for the whole run and scenes change inside it, so scene() reads
    // MainCanvas.currentScene, not the display.
    return new Phone(m, (MainCanvas) display(m).getCurrent());
  }

  /** Starts the game, answers the sound question (sound on) and the wav question, and waits for the main menu. */
  public static Phone toMenu(boolean wav) throws Exception {
    Phone phone = start();
    // The question's cursor starts at 0 (no sound); LEFT moves it to 1, sound on, and FIRE
    // answers.
    waitFor("the sound question", 5000, () -> phone.scene() instanceof SplashScreen && ((SplashScreen) phone.scene()).menuView.active);
    phone.press(LEFT);
    phone.press(FIRE);
    // The logo plays before the wav question, hence the longer wait.
    waitFor("the wav question", 20000, () -> phone.scene() instanceof MenuScene);
    // The wav question starts on the answer matching soundOn; one LEFT moves to the other when wav
    // differs.
    if (phone.state().soundOn != wav) phone.press(LEFT);
    phone.press(FIRE);
    // Compared as text, so the field matches whatever number type it has.
    waitFor("the main menu", 5000, () -> phone.scene() instanceof MainMenuScreen && "1".equals("" + get(phone.scene(), "state")));
    return phone;
  }

  /** From the main menu: shows the menu, opens its first item (new game) and waits for stage 0's play. */
  public PlayScreen toPlay() throws Exception {
    // The first FIRE shows the menu, the second picks its first item.
    press(FIRE);
    press(FIRE);
    // Phase 3 is play; the wait covers loading and the stage's intro.
    waitFor("play", 30000, () -> scene() instanceof PlayScreen && "3".equals("" + get(scene(), "phase")));
    return (PlayScreen) scene();
  }

  /** The stage of the play screen. */
  public Stage world() {
    return (Stage) get(scene(), "world");
  }

  static DisplayAccess display(GameMIDlet m) {
    return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
  }

  /** The folder of the record stores (exists once the game has opened one). */
  public static File rmsDir() {
    return new File(HOME, ".microemulator/suite-null");
  }

  /** One tap: press and release at once; the game sees the key at its next poll. Then waits 300 ms. */
  public void press(int keyCode) throws InterruptedException {
    // Pressed and released back to back: the latched game-action bit keeps the key for the next
    // poll, so it counts once.
    display(midlet).keyPressed(keyCode);
    display(midlet).keyReleased(keyCode);
    // Longer than one poll (about 170 ms), so the key is handled before the next call.
    Thread.sleep(300);
  }

  /** Keeps a key down for ms milliseconds (seen at every poll meanwhile), then lets a motion end. */
  public void hold(int keyCode, long ms) throws InterruptedException {
    // Down across several polls: 400 ms is seen two or three times.
    display(midlet).keyPressed(keyCode);
    Thread.sleep(ms);
    display(midlet).keyReleased(keyCode);
    Thread.sleep(300);
  }

  /** A touch at x,y: pointer pressed, then released. */
  public void tap(int x, int y) throws InterruptedException {
    display(midlet).pointerPressed(x, y);
    display(midlet).pointerReleased(x, y);
    Thread.sleep(300);
  }

  public int sceneId() {
    return canvas.sceneId;
  }

  /** MainCanvas.currentScene (null between two scenes). */
  public Screen scene() {
    // currentScene is static, hence no object.
    return (Screen) get(null, "currentScene");
  }

  /** MainCanvas.screenInfo. */
  public GameState state() {
    return (GameState) get(canvas, "screenInfo");
  }

  /** A field of an object (or a static one of MainCanvas, with o == null), read by reflection. */
  public static Object get(Object o, String name) {
    try {
      // Starts at the runtime class and walks up, so private fields of a superclass are found too.
      Class<?> c = o == null ? MainCanvas.class : o.getClass();
      for (; c != null; c = c.getSuperclass()) {
        try {
          Field f = c.getDeclaredField(name);
          f.setAccessible(true);
          // Field.get boxes primitives; callers cast to Byte or Number, or compare as text.
          return f.get(o);
        } catch (NoSuchFieldException e) {
          // try the superclass
        }
      }
      // Reached when no class up to Object declares the field.
      throw new IllegalArgumentException("no field " + name);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Waits until the condition holds; fails with the message after timeoutMs. */
  public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    // A null result counts as false; an exception from the condition ends the wait and fails the
    // test.
    while (!Boolean.TRUE.equals(condition.call())) {
      // Checked after the condition, so a condition that holds at the deadline still passes.
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for: " + what);
      Thread.sleep(20);
    }
  }

  /** Ends the game loop and destroys the MIDlet, so that start() can run again in this JVM. */
  public void shutdown() throws Exception {
    Field f = MainCanvas.class.getDeclaredField("finished");
    f.setAccessible(true);
    // Tells the game loop to stop.
    f.setBoolean(canvas, true);
    // Finds the thread running MainCanvas.run by its stack and waits up to 5 s for it to end
    // before the emulator is disposed.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      for (StackTraceElement e : t.getStackTrace()) {
        if (e.getClassName().equals(MainCanvas.class.getName()) && e.getMethodName().equals("run")) t.join(5000);
      }
    }
    Common.dispose();
    MIDletBridge.clear();
    f = MainCanvas.class.getDeclaredField("currentScene");
    f.setAccessible(true);
    // currentScene is static and would otherwise hand the old scene to scene() after the next
    // start().
    f.set(null, null);
    // So start()'s wait sees only a newly created MIDlet.
    GameMIDlet.instance = null;
  }
}
