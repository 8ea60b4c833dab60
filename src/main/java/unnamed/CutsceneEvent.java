package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The player moves by itself for a while. Payload: speed, direction (tenths of a turn) and the
 * number of ticks.
 */
public final class CutsceneEvent extends Effect {
	private byte speed, direction;
	private short ticks;

	public CutsceneEvent(DataInputStream d) throws IOException {
		// Read order is the payload layout: byte speed, byte direction, short ticks.
		speed = d.readByte();
		direction = d.readByte();
		ticks = d.readShort();
	}

	public final void play(Stage stage) {
		// delay holds the motion for ticks. removable after the first play makes it run once.
		stage.mainActor.setMotion(speed, 1, direction);
		stage.mainActor.delay = ticks;
		removable = true;
	}
}
