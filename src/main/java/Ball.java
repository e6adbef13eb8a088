/** The ball: loose it rolls and slows; owned it sits at the owner's feet. Lines, goals and restarts. */
public final class Ball extends Sprite {
	MatchScreen match;
	Unit owner, kicker, receiver;
	Team last;
	boolean inPlay;
	int vx, vz, kickTime;

	public Ball(MatchScreen match) {
		super(7, 0, 0);
		this.match = match;
	}

	/** Kicks the ball away from `by` along angle a at power (units << 10 a step); `to` is a pass's receiver. */
	void kick(Unit by, int a, int power, Unit to) {
		owner = null;
		kicker = by;
		receiver = to;
		last = by.team;
		kickTime = 0;
		vx = Unit.dx(a, power);
		vz = Unit.dz(a, power);
	}

	/** One step: rolls a loose ball, then checks the goal lines and touchlines. */
	void roll() {
		kickTime++;
		if (!inPlay)
			return;
		if (owner == null) {
			X += vx;
			Z += vz;
			vx -= vx >> 5;
			vz -= vz >> 5;
		}
		Team[] t = match.teams;
		int end = Z > 0 ? 1 : -1;
		Team defending = t[0].direction == end ? t[0] : t[1], other = last == t[0] ? t[1] : t[0];
		if (Math.abs(Z) > Unit.LENGTH) {
			if (Math.abs(X) < Unit.POST)
				match.goal(defending == t[0] ? t[1] : t[0]);
			else if (last == defending)
				match.restart(other, X > 0 ? Unit.WIDTH - 0x19000 : 0x19000 - Unit.WIDTH, end * (Unit.LENGTH - 0x19000));
			else
				match.restart(defending, X > 0 ? 0x7d000 : -0x7d000, end * (Unit.LENGTH - 0x96000));
		} else if (Math.abs(X) > Unit.WIDTH)
			match.restart(other, X > 0 ? Unit.WIDTH - 0x5000 : 0x5000 - Unit.WIDTH, Z);
	}
}
