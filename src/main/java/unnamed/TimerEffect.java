package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** The actor lives so many ticks; then its health drops to 0 and it is removed. */
public final class TimerEffect {
	private short ticks = 0;

	public TimerEffect(DataInputStream d) {
		try {
			ticks = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor) {
		// Fires once, on the call that takes ticks from 1 to 0. Ticks 0 at the start, or after a
		// failed read, never fire.
		if (ticks > 0 && --ticks == 0) actor.health = 0;
	}
}
