package unnamed;

/** A dying actor flickers until it is removed. */
public final class ParticleEffect {

	public static void apply(Actor actor) {
		if (actor.health <= 0) actor.visible = !actor.visible;
	}
}
