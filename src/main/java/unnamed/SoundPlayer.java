package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound from the resources, played through javax.microedition.media. A phone or emulator that
 * cannot open the sound leaves the player null, and the game goes on silently.
 */
public final class SoundPlayer {
	private Player player;
	private boolean loop = false;
	private int volume = 40;

	public SoundPlayer(String path, String type) {
		load(path, type);
	}

	public final void load(String path, String type) {
		try {
			// The old player is closed before a new one replaces it.
			if (player != null) player.close();
			player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			// The player is realized and prefetched here, so a later start needs no loading.
			player.realize();
			player.prefetch();
			// The kept volume is reapplied to the new player.
			setVolume(volume);
		} catch (Throwable e) {
			System.err.println("No sound " + path + ": " + e);
			player = null;
		}
	}

	public final void setLoop(boolean loop) {
		this.loop = loop;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
		try {
			// getControl may return null; the call then throws into the catch, and the stored
			// volume is kept.
			if (player != null) ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		} catch (Throwable e) {
			System.err.println("No volume: " + e);
		}
	}

	/** Plays count times, or without end when looping. */
	public final void play(int count) {
		try {
			if (player != null) {
				// -1 loops without end. setLoopCount throws on a started player, which is why
				// playOnce stops first.
				player.setLoopCount(loop ? -1 : count);
				player.start();
			}
		} catch (Throwable e) {
			System.err.println("No play: " + e);
		}
	}

	/** Plays from the start, cutting off a play still under way, as a sound effect does. */
	public final void playOnce(int count) {
		// Stop first so that play can set the loop count.
		stop();
		try {
			if (player != null) player.setMediaTime(0);
		} catch (Throwable e) {
			System.err.println("No rewind: " + e);
		}
		play(count);
	}

	public final void stop() {
		try {
			if (player != null) player.stop();
		} catch (Throwable e) {
			System.err.println("No stop: " + e);
		}
	}
}
