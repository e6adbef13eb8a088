/**
 * Steers a computer-controlled unit through a set of behaviour updates. Each update first records
 * its behaviour through setState and, while the unit is not stunned, picks a move through
 * inherited helpers such as chaseBall, keepPosition, dribble and tryAction. Choices mix
 * team.level, who owns the ball, per-position tables and random chance draws. decideAttack keeps
 * per-action streak counters, which setState clears whenever the unit switches into that
 * behaviour. updateTargeting recomputes passTarget on every call but rerolls its bonus only once
 * tick passes a mark set five ticks ahead.
 */
public final class AiPilot extends Unit {

	public AiPilot(MatchScreen screen, int side, Point home, Point kick, int position) {
		super(screen, side, home, kick, position);
		actionCounts = new int[4];
	}

	public final void updateMove() {
		setState(2);
		if (stunTime <= 0)
			switch (mode) {
			case 0:
				prepareMove();
				switch (ballState) {
				case 1:
					if (moveType == 1) {
						// Boost rises by 24 per call while below 256, but only for a level 3 or
						// higher team far enough out on X and roughly facing its target angle;
						// otherwise it drains by 24 while positive.
						if (team.level >= 3 && Math.abs(X) >= 0x188800 && angleDiff(targetAngle(), angle) < 0xf000) {
							if (boost < 256)
								boost += 24;
						} else if (boost > 0) {
							boost -= 24;
						}
					} else {
						boost = 0;
					}
					applyMove();
					break;
				}
				finishMove();
				break;
			}
	}

	public final void decideAttack() {
		setState(3);
		if (stunTime > 0)
			return;
		switch (mode) {
		case 0:
			switch (ballState) {
			case 0:
				Unit owner;
				// With nobody on the ball the streak clock restarts and the unit chases at 921
				// plus a random extra from team.randomRange(0, 102).
				if ((owner = ball.owner) == null) {
					ownerTicks = 0;
					chaseBall(921 + team.randomRange(0, 102));
					break;
				}
				if (owner.ballState == 2) {
					keepPosition(819);
					return;
				}
				ownerTicks++;
				// Picks a table cell from how long the ball has been owned and the team's
				// progress. Example: ownerTicks 35 gives column 3, and progress 170 gives row 3
				// because 170 / 50 is capped at 3.
				int i = ownerTicks / 10;
				if (i > 7)
					i = 7;
				int j = team.progress / 50;
				if (j > 3)
					j = 3;
				byte action = actionTable[team.level][j][i];
				// The increment comes before the reset, so a newly chosen action sits at 0 and its
				// first repeat reads 1.
				actionCounts[action]++;
				// the count only grows while the same action repeats
				if (action != lastAction)
					actionCounts[action] = 0;
				lastAction = action;
				switch (action) {
				case 0:
					moveTo(1126, ball.X, ball.Z + team.direction * 204800, false, false);
					return;

				case 1:
					i = 665;
					break;

				case 2:
					i = 818;
					break;

				default:
					chaseBall(1228);
					return;
				}
				// Adds up to 204 to the base speed, in proportion to the streak count capped at
				// 50. Example: count 25 gives (25 << 10) / 50 = 512, then 204 * 512 >> 10 = 102,
				// so action 1 chases at 665 + 102 = 767.
				i += 204 * (int) (((long) (actionCounts[action] <= 50 ? actionCounts[action] : 50) << 10) / 50L) >> 10;
				chaseBall(i);
				break;

			case 1:
				// A possession acts at most once until actionDone is cleared by setState on
				// re-entering this behaviour.
				if (!actionDone)
					if (team.waitCount <= 0) {
						if (inShootingRange()) {
							int aim = shotAngle();
							int aimError = angleDiff(angle, aim);
							// Level 4 shoots far more readily than the other levels, at 120 in 500
							// against 20 in 500, and runs forward rather than dribbling.
							if (team.level == 4) {
								if (aimError < 0x1b800 && chance(120, 500)) {
									actionDone = tryAction(1);
									return;
								}
								if (passTarget != null && chance(80, 500)) {
									actionDone = tryAction(0);
									return;
								}
								runForward(819);
								return;
							}
							if (aimError < 0x1b800 && chance(20, 500)) {
								actionDone = tryAction(1);
								return;
							}
							if (passTarget != null && chance(120, 500)) {
								actionDone = tryAction(0);
								return;
							}
							dribble(1024, 0x16800);
							return;
						}
						if (inAttackZone()) {
							if (facingGoal()) {
								int goalDistZ = LENGTH - Math.abs(Z);
								int goalDistance;
								// Shoots at once inside 0xaf000 of the goal; beyond that the odds
								// are (2048000 - distance) >> 10 out of 7000. Example: distance
								// 1048576 gives 976 in 7000.
								if ((goalDistance = Engine.hypot(X, goalDistZ)) < 0xaf000
										|| chance(2048000 - goalDistance >> 10, 7000)) {
									if (canPass() && chance(300, 1000)) {
										actionDone = tryAction(0);
										return;
									}
									actionDone = tryAction(1);
									return;
								}
							}
							if (passTarget != null && chance(60, 500)) {
								actionDone = tryAction(0);
								return;
							}
							runForward(1024);
							return;
						} else {
							// Assumes profile.position is 1 to 3, since it indexes three-entry
							// arrays.
							int index = profile.position - 1;
							int speed = (new int[] { 716, 716, 819 })[index];
							int actChance = (new int[] { 50, 50, 40 })[index];
							int nearChance = (new int[] { 150, 130, 100 })[index];
							int space = dribble(speed, 0x16800);
							// Moves on when the ball has been held past the position's limit, or
							// when dribbling found space (non-negative) and a chance draw passes,
							// with a second draw when that space is below spaceLimit.
							if (holdTime > holdLimit[profile.position] || space >= 0
									&& (chance(actChance, 500) || space < spaceLimit[profile.position]
											&& chance(nearChance, 500)))
								chooseNextAction();
							break;
						}
					} else {
						// While the team still has waits to spend, the unit dribbles with the
						// angle negated, and each action it completes uses up one wait.
						dribble(614, -0x16800);
						if (chance(200, 500)) {
							chooseNextAction();
							if (actionDone)
								team.waitCount--;
						}
					}
				break;
			}
			break;
		}
	}

	public final void updateWait() {
		setState(4);
		if (stunTime <= 0)
			if (range > 0x2a800) {
				moveTo(819, ball.X, ball.Z, false, true);
			} else {
				holdPosition();
				if (range > maxRange)
					markTarget = null;
			}
	}

	public final void updateIdle() {
		setState(5);
		if (stunTime <= 0)
			holdPosition();
	}

	public final void updateTargeting() {
		if (nextTargetTick < tick) {
			// The bonus of 10240 goes to pickPassTarget only when no waits are pending, the unit
			// is inside 0xd4800 on X and a per-level draw passes.
			if (team.waitCount == 0 && Math.abs(X) < 0xd4800 && chance(targetThresholds[team.level], 1000))
				targetBonus = 10240;
			else
				targetBonus = 0;
			nextTargetTick = tick + 5;
		}
		passTarget = team.pickPassTarget(this, targetBonus);
	}

	public final void updateApproach() {
		setState(0);
		if (stunTime <= 0)
			switch (mode) {
			case 0:
				switch (profile.position) {
				case 3:
					keepPosition(1024);
					break;

				case 1:
				case 2:
					// At level 0 with an owned ball, positions 1 and 2 use a two-stage latch. They
					// start chasing only after getting within 22500 squared distance, and stop
					// once they are past 0x27100 (160000) or range reaches 0xc8000.
					if (team.level != 0 || ball.owner == null) {
						keepPosition(1024);
						break;
					}
					if (!waitingForClose) {
						keepPosition(1024);
						if (range >= 0xc8000 || ballDistanceSquared() >= 22500)
							break;
						waitingForClose = true;
						return;
					}
					if (range < 0xc8000 && ballDistanceSquared() < 0x27100) {
						chaseBall(1024);
						return;
					}
					keepPosition(1024);
					waitingForClose = false;
					break;
				}
				break;
			}
	}

	public final void updateCharge() {
		setState(1);
		switch (mode) {
		case 0:
			if (stunTime <= 0) {
				if (ball.inPlay && team.phase == 1) {
					if (inAttackZone()) {
						// The charge odds are (614400 - distance to the goal point) >> 10 out of
						// 400, so they shrink to zero as the distance nears 614400.
						int goalDistZ = Z - 0x36d800 * -team.direction;
						if (chance(614400 - Engine.hypot(X, goalDistZ) >> 10, 400)) {
							chaseBall(1024);
							if (ballState == 1)
								tryAction(1);
							return;
						}
					} else if (chance(300, 500) && canReachBall()) {
						chaseBall(1024);
						if (ballState == 1)
							tryAction(1);
						return;
					}
				}
				switch (profile.position) {
				case 1:
					keepPosition(716);
					break;

				case 2:
					keepPosition(819);
					break;

				case 3:
					keepPosition(921);
					break;
				}
			}
			break;
		}
	}

	/**
	 * Falls back through a fixed order per position: an optional action 2 only for the lowest
	 * levels at position 1, then a pass when passTarget exists, and otherwise a dribble at a
	 * per-position speed.
	 */
	private void chooseNextAction()
	{
		switch (profile.position) {
		case 1:
			if (team.level < 1 && chance(20 + (team.randomRange(-0x14000, 0x14000) >> 10), 500)) {
				actionDone = tryAction(2);
				return;
			}
			if (passTarget != null) {
				actionDone = tryAction(0);
				return;
			}
			if (team.level <= 1 && chance(70, 500)) {
				actionDone = tryAction(2);
				return;
			}
			dribble(768, 0x16800);
			return;

		case 2:
			if (passTarget != null) {
				actionDone = tryAction(0);
				return;
			}
			dribble(716, 0x16800);
			return;

		case 3:
			if (passTarget != null) {
				actionDone = tryAction(0);
				return;
			}
			dribble(921, 0x16800);
			break;
		}
	}

	/**
	 * Runs only on a change of behaviour; switching into decideAttack's state clears its streak
	 * clock, its counters and actionDone.
	 */
	private void setState(int state) {
		if (aiState != state) {
			switch (state) {
			case 3:
				ownerTicks = 0;
				actionCounts[3] = 0;
				actionCounts[2] = 0;
				actionCounts[1] = 0;
				actionCounts[0] = 0;
				actionDone = false;
				break;
			}
			aiState = state;
		}
	}

	private int lastAction;
	private int targetBonus;
	private int nextTargetTick;
	private boolean waitingForClose;
	private int actionCounts[];
	private int ownerTicks;
	/**
	 * Indexed by team.level, so levels 0 to 4 are supported.
	 */
	private static int targetThresholds[] = { 100, 400, 700, 100, 0 };
}
