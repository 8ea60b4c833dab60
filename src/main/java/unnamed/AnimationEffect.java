package unnamed;

/** The actor's actions play at twice their speed. */
public final class AnimationEffect {

	public static void apply(Actor actor) {
		// Each call adds one tick to the actor's frame clock, on top of its usual advance.
		actor.frameTick++;
	}
}
