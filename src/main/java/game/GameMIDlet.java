package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The {@code GameMIDlet} class is the main entry point for the game.
 * It extends the MIDlet class and is responsible for initializing the game, 
 * handling the application's lifecycle, and starting the main game thread.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    private MainCanvas runner;
    public static GameMIDlet instance;
    public Display display;

    /**
     * Constructor for the {@link GameMIDlet} class.
     */
    public GameMIDlet() {
        instance = this;
    }

    /**
     * Starts the game. This method is called when the MIDlet is started.
     * It initializes the display and the game canvas, and starts the game loop.
     */
    public void startApp() {
        // Guarded so that a resume after pauseApp does not build a second canvas or start a second
        // game thread; the canvas and its thread are created once per MIDlet instance.
        if (runner == null) {
            display = Display.getDisplay(this);
            runner = new MainCanvas(display);
            // The canvas is its own Runnable, so the game loop runs off the system event thread
            // and startApp returns promptly.
            Thread thread = new Thread(runner);
            thread.start();
        }
    }

    /**
     * Pauses the game. This method is called when the MIDlet is paused.
     * It does nothing.
     */
    public void pauseApp() {
    }

    /**
     * Destroys the game. This method is called when the MIDlet is destroyed.
     * It does nothing.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Handles the commands from the user. This method is called when a command is
     * selected. It destroys the application and notifies it has been destroyed.
     *
     * @param command     The command that was selected.
     * @param displayable The {@link Displayable} object that was active when the command was selected.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only EXIT commands end the application; any other command type is ignored here.
        if (command.getCommandType() == Command.EXIT) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /**
     * Exits the game. This method is called to exit the application.
     * It calls {@link #destroyApp(boolean)} and {@link #notifyDestroyed()} to gracefully shut down the MIDlet.
     */
    public void exit() {
        try {
            GameMIDlet.instance.destroyApp(true);
            GameMIDlet.instance.notifyDestroyed();
            // Cleared after notifyDestroyed so later uses of the static reference fail fast
            // instead of reaching a destroyed MIDlet.
            GameMIDlet.instance = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
