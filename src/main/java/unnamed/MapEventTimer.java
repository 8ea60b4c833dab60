package unnamed;

/**
 * A timer on the map: it runs out after three seconds of scans and then leaves its layer.
 */
public final class MapEventTimer extends Effect {
	private short ticks = 90;

	public final void startTimer(GameMap map) {
		// Counts down only while scanned and runs out on the 90th call.
		if (--ticks <= 0) removable = true;
	}
}
