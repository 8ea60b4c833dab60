package unnamed;

/**
 * An item lying on the map: reached, it is picked up and leaves its layer.
 */
public final class ItemEvent extends Effect {

	public final void pickUp(GameMap map) {
		// Acts once: removable lets the scan drop it from its layer.
		removable = true;
	}
}
