package unnamed;

/** A dying actor vanishes at once, before its death action plays. */
public final class ParticleEffect {

	public static void apply(Actor actor) {
		// Health 0 or less hides the actor; nothing here shows it again.
		if (actor.health <= 0) actor.visible = false;
	}
}
