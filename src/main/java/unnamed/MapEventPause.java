package unnamed;

/**
 * The stage end. PlayScreen saves, moves the stage counter on and ends play when it reaches this.
 */
public final class MapEventPause extends Effect {

	public final void pause() {
		// Only marks removal; saving and the stage change are PlayScreen's.
		removable = true;
	}
}
