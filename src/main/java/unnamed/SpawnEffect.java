package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** The actor appears only after so many ticks; until then it is hidden and does nothing. */
public final class SpawnEffect {
	private short wait = 0;

	public SpawnEffect(DataInputStream d) {
		try {
			wait = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor) {
		if (wait > 0) {
			wait--;
			// visible turns true on the call that takes wait to 0. A failed read leaves wait 0,
			// and the actor shows at once.
			actor.visible = wait == 0;
			// delay stays at least 2 while waiting, which holds the actor still.
			actor.delay = (short) Math.max(actor.delay, 2);
		}
	}
}
