/** A club: its season data, and its side of the match being played. */
public final class Team {
	static final String[] TACTIC_NAMES = { "2-2-1", "1-2-2", "3-1-1", "2-1-2" };
	/** [tactic][player] = { position (1 defence, 2 midfield, 3 attack), x -100..100, y 0 own goal line..100 halfway }. */
	static final int[][][] FORMATIONS = {
			{ { 1, -45, 25 }, { 1, 45, 25 }, { 2, -60, 60 }, { 2, 60, 60 }, { 3, 0, 90 } },
			{ { 1, 0, 25 }, { 2, -50, 55 }, { 2, 50, 55 }, { 3, -40, 90 }, { 3, 40, 90 } },
			{ { 1, -60, 30 }, { 1, 0, 20 }, { 1, 60, 30 }, { 2, 0, 60 }, { 3, 0, 90 } },
			{ { 1, -45, 25 }, { 1, 45, 25 }, { 2, 0, 55 }, { 3, -45, 90 }, { 3, 45, 90 } } };

	String name;
	int id;
	int level;
	byte goal;
	byte tactic;
	/**
	 * Match side: direction is the sign of the own goal's Z (the team attacks toward -direction);
	 * progress is the ball's distance from the own goal line, 0..200 (100 at halfway); phase is 0
	 * defending, 1 ball loose, 2 on the ball; waitCount is passes to make before going forward.
	 */
	int direction, progress, phase, waitCount;
	Unit[] units;

	public Team(String name, int id, int level, byte goal) {
		this.name = name;
		this.id = id;
		this.level = level;
		this.goal = goal;
	}

	int randomRange(int a, int b) {
		return a + Engine.random.nextInt(b - a + 1);
	}

	/** The best teammate to pass to from `from`, or null: forward gain, free space, a clear lane, plus bonus. */
	Unit pickPassTarget(Unit from, int bonus) {
		Unit best = null;
		int top = 0;
		for (int i = 0; i < units.length; i++) {
			Unit u = units[i];
			int d = Engine.hypot(u.X - from.X, u.Z - from.Z);
			if (u == from || u.stunTime > 0 || d < 0x32000 || d > 0x1c2000)
				continue;
			int s = (from.Z - u.Z) * direction + (Math.min(from.gap(u.X, u.Z), 0x96000) << 1) - 0x96000 + (bonus << 5);
			if (from.gap(from.X + u.X >> 1, from.Z + u.Z >> 1) < 0x32000)
				s -= 0xc8000;
			if (s > top) {
				top = s;
				best = u;
			}
		}
		return best;
	}
}
