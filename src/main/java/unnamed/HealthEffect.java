package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A living actor gets back amount health every interval ticks, up to its maximum. */
public final class HealthEffect {
	private short amount = 1, interval = 30, ticks = 0;

	public HealthEffect(DataInputStream d) {
		try {
			amount = d.readShort();
			interval = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor) {
		// Dead actors neither heal nor count ticks. With interval 30, healing comes on every 30th
		// call, capped at maxHealth.
		if (actor.health > 0 && ++ticks >= interval) {
			ticks = 0;
			actor.health = (short) Math.min(actor.maxHealth, actor.health + amount);
		}
	}
}
