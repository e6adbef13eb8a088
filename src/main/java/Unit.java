/**
 * A player on the pitch. Positions are world units << 10, angles degrees << 10 (0 toward +Z, 90
 * toward +X). Goal lines at Z = +-LENGTH, touchlines at X = +-WIDTH, posts at X = +-POST.
 * Each step think() picks which AiPilot behaviour runs; then updateMove() moves the unit.
 */
public abstract class Unit extends Projectile {
	static final int LENGTH = 0x3ec000, WIDTH = 0x2bc000, POST = 0x4b000, TURN = 0x5a000, HALF = 0x2d000;
	/** [team level][progress / 50][owner ticks / 10]: the chaser's action, 0 hold off .. 3 press hard. */
	static byte[][][] actionTable = new byte[5][4][8];
	/** By position 1..3: steps on the ball before looking to pass, and the opponent distance (units) that urges a pass. */
	static int[] holdLimit = { 0, 30, 45, 60 }, spaceLimit = { 0, 200, 160, 120 };

	static {
		for (int l = 0; l < 5; l++)
			for (int j = 0; j < 4; j++)
				for (int i = 0; i < 8; i++)
					actionTable[l][j][i] = (byte) Math.min(3, (2 * i + 2 * l + 3 - j) / 4);
	}

	static final class Profile {
		int position, pace;
	}

	MatchScreen match;
	Team team;
	Ball ball;
	Profile profile = new Profile();
	/** home: the place in the playing shape with the ball at the centre; kick: the kickoff place. */
	Point home, kick;
	/** ballState 0 without the ball, 1 on the ball, 2 holding it for a restart; mode 1 knocked down. */
	int boost, moveType, mode, ballState, stunTime, range, maxRange, holdTime, aiState, vx, vz, targetX, targetZ;
	boolean actionDone;
	Unit passTarget, markTarget;

	public Unit(MatchScreen screen, int side, Point home, Point kick, int position) {
		super(6, originX - kick.x, originY - kick.y);
		match = screen;
		team = screen.teams[side];
		ball = screen.ball;
		this.home = home;
		this.kick = kick;
		profile.position = position;
		profile.pace = 88 + team.level * 3 + team.randomRange(0, 6);
		maxRange = 0x177000 - position * 0x4b000;
		motion.frame = screen.slots[side] << 3;
		sectorSize = 0xb400;
		facingCount = 8;
		angleOffset = 0x10e00;
		angle = team.direction > 0 ? HALF : 0;
	}

	public abstract void updateMove();

	public abstract void decideAttack();

	public abstract void updateWait();

	public abstract void updateIdle();

	public abstract void updateTargeting();

	public abstract void updateApproach();

	public abstract void updateCharge();

	/** This step's behaviour: restart taker waits, others idle; the owner aims then acts; each team's chaser goes for the ball; the rest defend or support. */
	void think(Unit chaser) {
		vx = vz = 0;
		if (stunTime > 0 && --stunTime == 0)
			mode = 0;
		range = Engine.hypot(ball.X - X, ball.Z - Z);
		if (ballState != 0 && ++holdTime > 20 && ballState == 2)
			ballState = 1;
		if (!ball.inPlay) {
			if (this == match.taker)
				updateWait();
			else
				updateIdle();
		} else if (ball.owner == this) {
			updateTargeting();
			decideAttack();
		} else if (this == chaser)
			decideAttack();
		else if (team.phase == 0)
			updateApproach();
		else
			updateCharge();
	}

	static int dx(int a, int d) {
		return (int) (d * Math.sin(Math.toRadians(a / 1024.0)));
	}

	static int dz(int a, int d) {
		return (int) (d * Math.cos(Math.toRadians(a / 1024.0)));
	}

	static int clamp(int v, int m) {
		return v < -m ? -m : v > m ? m : v;
	}

	/** The angle of the vector (dx, dz), to about 0.2 degrees. */
	static int angleOf(int dx, int dz) {
		double x = Math.abs((double) dx), z = Math.abs((double) dz), t, a;
		if (x + z == 0)
			return 0;
		t = x < z ? x / z : z / x;
		a = t * (45 + 15.7 * (1 - t));
		if (x > z)
			a = 90 - a;
		if (dz < 0)
			a = 180 - a;
		if (dx < 0)
			a = 360 - a;
		return (int) (a * 1024) % TURN;
	}

	int angleDiff(int a, int b) {
		int d = Math.abs(a - b) % TURN;
		return d > HALF ? TURN - d : d;
	}

	int targetAngle() {
		return angleOf(targetX - X, targetZ - Z);
	}

	boolean chance(int n, int outOf) {
		return Engine.random.nextInt(outOf) < n;
	}

	/** Turns toward a, at most 30 degrees a step. */
	void turn(int a) {
		int d = (a - angle + TURN + HALF) % TURN - HALF;
		angle = (angle + clamp(d, 0x7800) + TURN) % TURN;
	}

	/** Heads for (x, z) at speed (1024 runs 32 units a step); withBall marks a run with the ball, arrive slows near the spot. */
	void moveTo(int speed, int x, int z, boolean withBall, boolean arrive) {
		targetX = x;
		targetZ = z;
		moveType = withBall ? 1 : 0;
		int d = Engine.hypot(x - X, z - Z), v = speed << 5;
		if (d < v)
			v = d;
		if (arrive && d < v << 3)
			v = d >> 3;
		if (v < 0x400)
			return;
		turn(targetAngle());
		vx = dx(angle, v);
		vz = dz(angle, v);
	}

	/** Pace, less a sixth with the ball. */
	void prepareMove() {
		int p = moveType == 1 ? profile.pace * 5 / 6 : profile.pace;
		vx = vx * p / 100;
		vz = vz * p / 100;
	}

	/** The owner's run: boost (0..256) adds up to a quarter. */
	void applyMove() {
		vx += vx * boost >> 10;
		vz += vz * boost >> 10;
	}

	/** Moves, keeps an owned ball at the feet, or meets a loose one. */
	void finishMove() {
		X = clamp(X + vx, WIDTH + 0x32000);
		Z = clamp(Z + vz, LENGTH + 0x32000);
		if (ballState != 0) {
			ball.X = X + dx(angle, 0xa000);
			ball.Z = Z + dz(angle, 0xa000);
		} else
			touchBall();
	}

	int spotX() {
		return home.x + (ball.X - home.x >> 2);
	}

	int spotZ() {
		return home.y + (ball.Z >> 1);
	}

	/** Stays in the team's shape, shifted with the ball; when defending near the ball, marks the nearest opponent goal-side. */
	void keepPosition(int speed) {
		int d = team.direction, x = spotX(), z = spotZ();
		if (team.phase == 2 && profile.position > 1)
			z -= d * 0x96000;
		if (team.phase != 0 || range > maxRange)
			markTarget = null;
		else if (markTarget == null && gap(x, z) < 0x7d000)
			markTarget = opponentNear(x, z);
		if (markTarget != null) {
			x = markTarget.X;
			z = markTarget.Z + d * 0x19000;
		}
		moveTo(speed, x, clamp(z, LENGTH - 0x32000), false, true);
	}

	/** Walks to its place (the kickoff place before a kickoff, behind the ball for the restart taker), then faces the ball. */
	void holdPosition() {
		int x = spotX(), z = spotZ();
		if (!ball.inPlay)
			if (this == match.taker) {
				x = ball.X;
				z = ball.Z + team.direction * 0x19000;
			} else if (match.kickoff) {
				x = kick.x;
				z = kick.y;
			}
		moveTo(716, x, z, false, true);
		if (vx == 0 && vz == 0)
			turn(angleOf(ball.X - X, ball.Z - Z));
	}

	void chaseBall(int speed) {
		moveTo(speed, ball.X + (ball.vx << 2), ball.Z + (ball.vz << 2), false, false);
		touchBall();
	}

	void runForward(int speed) {
		moveTo(speed, X - (X >> 2), -team.direction * LENGTH, true, false);
	}

	/**
	 * Runs with the ball along the freest of five headings within a of the goal (a < 0: of the
	 * way back). Returns the nearest opponent's distance in units, or -1 beyond 600.
	 */
	int dribble(int speed, int a) {
		int base = shotAngle(), best = base, top = -TURN;
		if (a < 0) {
			base += HALF;
			a = -a;
		}
		for (int k = -2; k <= 2; k++) {
			int h = (base + k * (a >> 1) + TURN) % TURN, x = X + dx(h, 0x4b000), z = Z + dz(h, 0x4b000);
			int g = gap(x, z) - Math.abs(k) * 0x19000;
			if (Math.abs(x) < WIDTH && Math.abs(z) < LENGTH && g > top) {
				top = g;
				best = h;
			}
		}
		moveTo(speed, X + dx(best, 0x4b000), Z + dz(best, 0x4b000), true, false);
		int g = gap(X, Z) >> 10;
		return g < 600 ? g : -1;
	}

	/** 0 pass to passTarget, 1 shot at goal, 2 long ball upfield. False when not on the ball (or no target). */
	boolean tryAction(int kind) {
		if (ball.owner != this || ballState != 1 || kind == 0 && passTarget == null)
			return false;
		int err = (7 - team.level) << 11, tx = X >> 1, tz = Z - team.direction * 0x1f4000, power = 0x12000;
		if (kind == 0) {
			tx = passTarget.X + (passTarget.vx << 3);
			tz = passTarget.Z + (passTarget.vz << 3);
			power = clamp(Engine.hypot(tx - X, tz - Z) / 24, 0x14000);
			if (power < 0x3000)
				power = 0x3000;
		} else if (kind == 1) {
			tx = team.randomRange(-0x32000, 0x32000);
			tz = -team.direction * LENGTH;
			power = 0x18000;
			err *= 3;
		}
		ball.kick(this, angleOf(tx - X, tz - Z) + team.randomRange(-err, err), power, kind == 0 ? passTarget : null);
		ballState = 0;
		holdTime = 0;
		return true;
	}

	/** Takes the ball. */
	void take() {
		ball.owner = this;
		ball.receiver = null;
		ball.last = team;
		ball.vx = ball.vz = 0;
		ballState = 1;
		holdTime = 0;
		actionDone = false;
	}

	/** Within reach: a loose ball is taken (the kicker waits 10 steps), an opponent's may be tackled away. */
	void touchBall() {
		Unit o = ball.owner;
		if (!ball.inPlay || stunTime > 0 || o == this || ballDistanceSquared() > 6400)
			return;
		if (o == null) {
			if (ball.kicker != this || ball.kickTime > 10)
				take();
		} else if (o.team != team && o.ballState == 1 && chance(40 + 15 * team.level, 1000)) {
			o.ballState = 0;
			o.stunTime = 20;
			o.mode = 1;
			take();
		}
	}

	int goalDistance() {
		return LENGTH - Z * -team.direction;
	}

	boolean inShootingRange() {
		return Math.abs(X) < 0x96000 && goalDistance() < 0x12c000;
	}

	boolean inAttackZone() {
		return goalDistance() < 0x15e000;
	}

	int shotAngle() {
		return angleOf(-X, -team.direction * LENGTH - Z);
	}

	boolean facingGoal() {
		return angleDiff(angle, shotAngle()) < 0xb400;
	}

	boolean canPass() {
		return passTarget != null && passTarget.gap(passTarget.X, passTarget.Z) > 0x25800;
	}

	/** A loose ball in the opponents' half that comes within 250 units in the next 8 steps. */
	boolean canReachBall() {
		return ball.owner == null && Z * team.direction < 0
				&& Engine.hypot(ball.X + (ball.vx << 3) - X, ball.Z + (ball.vz << 3) - Z) < 0x3e800;
	}

	/** In units squared. */
	int ballDistanceSquared() {
		int x = ball.X - X >> 10, z = ball.Z - Z >> 10;
		return x * x + z * z;
	}

	Unit opponentNear(int x, int z) {
		Unit best = null;
		int top = Integer.MAX_VALUE;
		for (int i = 0; i < 10; i++) {
			Unit u = match.units[i];
			int d = Engine.hypot(u.X - x, u.Z - z);
			if (u.team != team && d < top) {
				top = d;
				best = u;
			}
		}
		return best;
	}

	/** The distance from (x, z) to the nearest opponent. */
	int gap(int x, int z) {
		Unit u = opponentNear(x, z);
		return Engine.hypot(u.X - x, u.Z - z);
	}
}
