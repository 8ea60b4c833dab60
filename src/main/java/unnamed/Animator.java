package unnamed;

import java.util.Random;

/**
 * Small helpers for the screens and the AI: random draws, stepping a value toward a target,
 * wrapping counters and rotating the menu order.
 */
public final class Animator {
	private Random random = new Random();

	/** A value from min to max, both included. */
	public final int randomRange(int min, int max) {
		// nextInt gets max - min + 1 so that max itself can be drawn. If min exceeds max, the
		// bound is 0 or less and nextInt throws.
		return min + random.nextInt(max - min + 1);
	}

	/** The step to add to value to move it toward target: at most 5 pixels, never past it. */
	public static int approach(short value, short target) {
		int diff = target - value;
		// The difference is clamped to -5..5. Value 100 with target 103 gives 3, and with target
		// 120 gives 5.
		return Math.max(-5, Math.min(5, diff));
	}

	/** Advances and wraps: nextStep(4, 5) is 0, which the fades take as their end. */
	public final short nextStep(short step, int max) {
		// This increments the parameter, so the caller must store the result.
		if (++step >= max) step = 0;
		return step;
	}

	/** Moves every entry one slot toward the front; the first goes to the end. */
	public static short[] rotateForward(short[] order) {
		short first = order[0];
		// arraycopy copies overlapping ranges of one array correctly. An empty array throws at
		// order[0].
		System.arraycopy(order, 1, order, 0, order.length - 1);
		order[order.length - 1] = first;
		return order;
	}

	/** Moves every entry one slot toward the end; the last comes to the front. */
	public static short[] rotateBackward(short[] order) {
		short last = order[order.length - 1];
		System.arraycopy(order, 0, order, 1, order.length - 1);
		order[0] = last;
		return order;
	}
}
