package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Pulls the actor down its line by so many pixels a tick, to the bottom of the band. */
public final class GravityEffect {
	private short pull = 1;

	public GravityEffect(DataInputStream d) {
		try {
			// A failed read keeps pull at 1.
			pull = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor) {
		// pull is added on every call; a negative pull moves the actor up.
		actor.setPosY(actor.posY + pull);
	}
}
