package unnamed;

/**
 * The motion paths of Stage.applyMotion. Directions are in tenths of a turn: 0 right, 9 down,
 * 18 left, 27 up.
 */
public final class AiContext {

	/** Distance covered after time ticks at speed pixels a tick. */
	public static short steadyDistance(int speed, int time) {
		// The cast keeps only the low 16 bits, so a product above 32767 wraps to a negative
		// distance.
		return (short) (speed * time);
	}

	/** Distance after one more tick of a motion that starts at speed and loses accel each tick. */
	public static short slowingDistance(int distance, int accel, int speed, int time) {
		// Math.max makes the added step 0 once speed + accel * time drops below 0, so the distance
		// never shrinks.
		return (short) (distance + Math.max(0, speed + accel * time));
	}

	/** x after moving distance toward direction. */
	public final int moveX(int originX, int distance, int direction) {
		// Math.PI * direction / 18 is radians, so direction 9 gives PI / 2. floor(v + 0.5) rounds
		// half up: 2.5 gives 3 and -2.5 gives -2.
		return originX + (int) Math.floor(distance * Math.cos(Math.PI * direction / 18) + 0.5);
	}

	/** y after moving distance toward direction. */
	public final int moveY(int originY, int distance, int direction) {
		return originY + (int) Math.floor(distance * Math.sin(Math.PI * direction / 18) + 0.5);
	}

	/** Position after time ticks starting at speed and gaining accel each tick. */
	public final int accelerate(int origin, int speed, int accel, int time) {
		// Integer division truncates, so accel 1 and time 3 add 9 / 2 = 4.
		return origin + speed * time + accel * time * time / 2;
	}

	/** The same path, scaled by scale percent. */
	public final int accelerateScaled(int origin, int speed, int accel, int time, int scale) {
		// The scale applies to the whole sum. Speed 2, time 3, accel 0 and scale 50 give 6 * 50 /
		// 100 = 3.
		return origin + (speed * time + accel * time * time / 2) * scale / 100;
	}
}
