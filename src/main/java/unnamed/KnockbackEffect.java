package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** While the actor plays its hurt action it is pushed back, away from where it faces. */
public final class KnockbackEffect {
	private short distance = 1;

	public KnockbackEffect(DataInputStream d) {
		try {
			distance = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor) {
		// Only the first hurt action counts, and a null hurtActions means no push.
		if (actor.hurtActions != null && actor.action == actor.hurtActions[0]) {
			// An actor facing right is pushed left by distance, and one facing left is pushed
			// right.
			actor.setPosX(actor.posX + (actor.facingRight ? -distance : distance));
		}
	}
}
