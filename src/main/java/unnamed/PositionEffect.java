package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keeps the actor within the band's left and right limits counted from a map x, so that it stays
 * on one screen of the map.
 */
public final class PositionEffect {
	private short mapX = 0;

	public PositionEffect(DataInputStream d) {
		try {
			// A failed read keeps mapX at 0, so the limits count from the map's left edge.
			mapX = d.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void apply(Actor actor, int minX, int maxX) {
		// If minX exceeds maxX, max wins and the actor sits at mapX + minX.
		actor.setPosX(Math.max(mapX + minX, Math.min(mapX + maxX, actor.posX)));
	}
}
