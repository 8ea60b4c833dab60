package unnamed;

/**
 * A locked door: it opens, and leaves its layer, once no enemy is left on the stage.
 */
public final class DoorEvent extends Effect {

	public final void open(GameMap map, Stage stage) {
		// Only enemies count here; projectiles still in flight do not keep the door shut.
		if (stage.enemyActors.size() == 0) removable = true;
	}
}
