package unnamed;

/**
 * A switch: reached once, it flips and leaves its layer.
 */
public final class MapEventSwitch extends Effect {
	public boolean on = false;

	public final void switchState(GameMap map) {
		// Flips once per call; removable lets the scan drop it after a single flip.
		on = !on;
		removable = true;
	}
}
