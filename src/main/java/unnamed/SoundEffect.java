package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.AlertType;

/** The phone's alarm sound each time the actor starts an attack frame. */
public final class SoundEffect {

	public static void apply(Actor actor) {
		// frameTick 0 is the first tick of a frame. Kind 1 frames deal no hits and stay silent.
		if (actor.frameTick == 0 && actor.action.frames[actor.animIndex].kind != 1) {
			AlertType.ALARM.playSound(GameMIDlet.instance.display);
		}
	}
}
