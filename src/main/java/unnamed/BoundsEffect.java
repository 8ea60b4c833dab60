package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** Keeps the actor margin pixels inside the band's top and bottom lines. */
public final class BoundsEffect {
	private short margin = 0;

	public BoundsEffect(DataInputStream d) {
		try {
			// A failed read leaves margin 0, so the actor is held to the band lines themselves.
			margin = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor, int minY, int maxY) {
		// If the margins leave no room, max wins and the actor sits at minY + margin.
		actor.setPosY(Math.max(minY + margin, Math.min(maxY - margin, actor.posY)));
	}
}
