package unnamed;

/**
 * Holds the events after it in its layer until no enemy or projectile is left on the stage.
 */
public final class BlockEvent extends Effect {

	public final void block(Stage stage) {
		// Both lists must be empty on the same call. Once set, removable is never cleared here.
		if (stage.enemyActors.size() == 0 && stage.projectiles.size() == 0) removable = true;
	}
}
