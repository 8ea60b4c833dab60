/*
 * Picks the next action for a computer-controlled actor relative to a target. decideAction
 * dispatches on the actor's aiPattern to one of three planners, and any pattern other than 2 or 3
 * uses the first. Each planner measures the offset between the two actors and turns the actor
 * toward the target. It then rolls against its row of chanceTable to set a walk, attack or idle
 * action, a motion and a delay. When no roll picks an action, delay keeps its old value and the
 * loop rolls again while it is zero.
 */
package unnamed;

/***** Artificial Intelligence For Actors *****/

public final class ActorAi {
	/**
	 * Percent thresholds, one row per planner: pattern 1 reads row 0, pattern 2 row 1 and pattern
	 * 3 row 2. Each entry is compared with randomRange(1, 100), so an entry of 20 passes on a roll
	 * of 20 or lower.
	 */
	private byte[][] chanceTable = {
		{20,70,30,70},
		{40,60,30,40},
		{5,100,30,80},
		{5,100,30,80},
		{5,100,30,80},
		{30,70,30,70}
	};

	private Animator random = new Animator();
	
	public ActorAi() {
	}

	/**
	 * Only enemy.aiPattern selects the planner; aiContext is not read here.
	 */
	public final void decideAction(Actor enemy, Actor target,AiContext aiContext) {
		switch (enemy.aiPattern) {
		case 1:
			planTypeOne(enemy, target);
			break;
		case 2:
			planTypeTwo(enemy, target);
			break;
		case 3:
			planTypeThree(enemy, target);
			break;
		default:
			planTypeOne(enemy, target);
			break;
		}
	}

	/**
	 * Keeps drawing until delay is non-zero. If delay is already non-zero on entry,
	 * the body runs exactly once.
	 */
	private void planTypeOne(Actor enemy, Actor target) {
		// dx compares horizontal sprite centres and is positive when the enemy stands right of the
		// target; dy compares bottom edges.
		int dx = ((enemy.posX + (enemy.sprite.getWidth() / 2)) - (target.posX + (target.sprite
				.getWidth() / 2))), dy = (enemy.getBottomY() - target.getBottomY());

		// A positive dx turns the enemy left toward the target; dx of zero faces right.
		if (dx > 0) {
			enemy.setFacingRight(false);
		} else {
			enemy.setFacingRight(true);
		}

		// draw again until an action with a duration has been chosen
		do {
			// Over 15 apart horizontally: walk on a roll within chanceTable[0][0] (20), else
			// attack on a second roll within chanceTable[0][1] (70). Example: dx = 20 with rolls
			// 35 then 50 gives an attack.
			if (Math.abs(dx) > 15) {
				if (random.randomRange(1, 100) <= chanceTable[0][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(2, 5);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[0][1]) {
					if (random.randomRange(0, 2) <= 1) {
						enemy.setAttackAction(0);
						if (dx > 0) {
							enemy.setMotion(1, 1, 18);
						} else {
							enemy.setMotion(1, 1, 0);
						}
						enemy.delay = 6;
					} else {
						enemy.setAttackAction(1);
						if (dx > 0) {
							enemy.setMotion(1, 1, 18);
						} else {
							enemy.setMotion(1, 1, 0);
						}
						enemy.delay = 5;
					}
				}
			} else if (Math.abs(dy) > 3) {
				// Close horizontally but over 3 apart vertically: the same rolls, with the motion
				// chosen by the sign of dy and delays of 1 or 2.
				if (random.randomRange(1, 100) <= chanceTable[0][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(2, 5);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[0][1]) {
					if (random.randomRange(0, 2) <= 1) {
						enemy.setAttackAction(0);
						if (dy > 0) {
							enemy.setMotion(1, 1, 27);
						} else {
							enemy.setMotion(1, 1, 9);
						}
						enemy.delay = 1;
					} else {
						enemy.setAttackAction(1);
						if (dy > 0) {
							enemy.setMotion(1, 1, 27);
						} else {
							enemy.setMotion(1, 1, 9);
						}
						enemy.delay = 2;
					}
				}
			} else {
				// Close on both axes, so no attack is chosen: walk for 5 to 7, or idle for 1 on a
				// roll within chanceTable[0][3].
				if (random.randomRange(1, 100) <= chanceTable[0][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(5, 7);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[0][3]) {
					enemy.setIdleAction(0);
					enemy.setFrameIndex(0);
					enemy.delay = 1;
				}
			}
		} while (enemy.delay == 0);
	}

	/**
	 * Uses row 1 of chanceTable, a horizontal range of 40, walks of 10 to 15 when apart, and
	 * attack 0 only.
	 */
	private void planTypeTwo(Actor enemy, Actor target) {
		int dx = ((enemy.posX + (enemy.sprite.getWidth() / 2)) - (target.posX + (target.sprite
				.getWidth() / 2))), dy = (enemy.getBottomY() - target.getBottomY());

		if (dx > 0) {
			enemy.setFacingRight(false);
		} else {
			enemy.setFacingRight(true);
		}

		// draw again until an action with a duration has been chosen
		do {
			// Far on both axes: after an attack is picked, a roll within 50 gives horizontal
			// motion by the sign of dx, otherwise vertical motion by the sign of dy.
			if (Math.abs(dx) > 40 && Math.abs(dy) > 3) {
				if (random.randomRange(1, 100) <= chanceTable[1][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(10, 15);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[1][1]) {
					enemy.setAttackAction(0);
					if (random.randomRange(1, 100) <= 50) {
						if (dx > 0) {
							enemy.setMotion(3, 1, 18);
						} else {
							enemy.setMotion(3, 1, 0);
						}
						enemy.delay = (short) random.randomRange(4, 8);
					} else {
						if (dy > 0) {
							enemy.setMotion(1, 1, 27);
						} else {
							enemy.setMotion(1, 1, 9);
						}
						enemy.delay = (short) random.randomRange(3, 6);
					}
				}
			} else if (Math.abs(dx) > 40) {
				if (random.randomRange(1, 100) <= chanceTable[1][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(10, 15);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[1][1]) {
					enemy.setAttackAction(0);
					if (dx > 0) {
						enemy.setMotion(3, 1, 18);
					} else {
						enemy.setMotion(3, 1, 0);
					}
					enemy.delay = (short) random.randomRange(5, 9);
				}
			} else if (Math.abs(dy) > 3) {
				if (random.randomRange(1, 100) <= chanceTable[1][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(10, 15);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[1][1]) {
					enemy.setAttackAction(0);
					if (dy > 0) {
						enemy.setMotion(1, 1, 27);
					} else {
						enemy.setMotion(1, 1, 9);
					}
					enemy.delay = (short) random.randomRange(3, 5);
				}
			} else {
				if (random.randomRange(1, 100) <= chanceTable[1][0]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(5, 9);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[1][2]) {
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(2, 4);
					enemy.setFrameIndex(0);
				} else if (random.randomRange(1, 100) <= chanceTable[1][3]) {
					enemy.setIdleAction(0);
					enemy.setFrameIndex(0);
					enemy.delay = 1;
				}
			}
		} while (enemy.delay == 0);
	}

	/**
	 * Uses row 2 of chanceTable and splits only into far and near; near actors never attack.
	 */
	private void planTypeThree(Actor enemy, Actor target) {
		int dx = ((enemy.posX + (enemy.sprite.getWidth() / 2)) - (target.posX + (target.sprite
				.getWidth() / 2))), dy = (enemy.getBottomY() - target.getBottomY());

		if (dx > 0) {
			enemy.setFacingRight(false);
		} else {
			enemy.setFacingRight(true);
		}

		// draw again until an action with a duration has been chosen
		do {
			// Far means more than 35 apart horizontally or more than 5 vertically.
			if (Math.abs(dx) > 35 || Math.abs(dy) > 5) {
				// not near
				if (random.randomRange(1, 100) <= chanceTable[2][0]) {
					enemy.setFrameIndex(0);
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(3, 6);
				} else if (random.randomRange(1, 100) > chanceTable[2][2]
						&& random.randomRange(1, 100) <= chanceTable[2][1]) {
					// Reached only when one roll exceeds chanceTable[2][2] (30) and another is
					// within chanceTable[2][1]; a roll within 40 then picks horizontal motion,
					// otherwise vertical.
					enemy.setAttackAction(0);
					if (random.randomRange(1, 100) <= 40) {
						if (dx > 0) {
							enemy.setMotion(3, 1, 18);
						} else {
							enemy.setMotion(3, 1, 0);
						}
						enemy.delay = (short) random.randomRange(4, 8);
					} else {
						if (dy > 0) {
							enemy.setMotion(1, 1, 27);
						} else {
							enemy.setMotion(1, 1, 9);
						}
						enemy.delay = (short) random.randomRange(3, 5);
					}
				}
			} else {
				// near
				if (random.randomRange(1, 100) <= chanceTable[2][0]) {
					enemy.setFrameIndex(0);
					enemy.setWalkAction(0);
					enemy.delay = (short) random.randomRange(3, 6);
				} else if (random.randomRange(1, 100) <= chanceTable[2][2]) {
					// A roll below 50 picks idle variant 1, otherwise variant 2; variant 0 comes
					// only from the last roll within chanceTable[2][3].
					if (random.randomRange(1, 100) < 50) {
						enemy.setIdleAction(1);
					} else {
						enemy.setIdleAction(2);
					}
					enemy.setFrameIndex(0);
					enemy.delay = 1;
				} else if (random.randomRange(1, 100) <= chanceTable[2][3]) {
					enemy.setIdleAction(0);
					enemy.setFrameIndex(0);
					enemy.delay = 1;
				}
			}
		} while (enemy.delay == 0);
	}
}
