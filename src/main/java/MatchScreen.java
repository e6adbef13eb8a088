import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Screen 3: the computer plays both sides, five AiPilots each, while the player watches. */
public final class MatchScreen extends Screen {
	/** Steps in a match: 60 a minute. */
	static final int FULL_TIME = 5400;
	Team[] teams;
	/** By side (0 home, 1 away): 0 the player's team, 1 the other. */
	int[] slots, goals;
	Unit[] units;
	Ball ball;
	Unit taker;
	boolean kickoff;
	int speed, clock, waitTime;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/** Team indices into data.teams, the slots of each side, and match steps per frame. */
	public void setupMatch(int homeTeam, int awayTeam, int homeSlot, int awaySlot, int speed) {
		try {
			if (Resources.sprites[6] == null) {
				Resources.sprites[6] = new Sprite(Image.createImage("/1d_players.png"), 8, 10);
				Resources.sprites[7] = new Sprite(Image.createImage("/1d_ball.png"), 4, 4);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
		this.speed = speed;
		teams = new Team[] { data.teams[homeTeam], data.teams[awayTeam] };
		slots = new int[] { homeSlot, awaySlot };
		goals = new int[2];
		clock = 0;
		Sprite.originX = Sprite.originY = 0;
		ball = new Ball(this);
		units = new Unit[10];
		for (int s = 0; s < 2; s++) {
			Team t = teams[s];
			// the player's team defends the bottom goal and plays its chosen tactic
			int d = t.direction = slots[s] == 0 ? -1 : 1;
			int[][] f = Team.FORMATIONS[slots[s] == 0 ? data.myTeam.tactic : Engine.random.nextInt(4)];
			t.units = new Unit[5];
			for (int p = 0; p < 5; p++) {
				int x = f[p][1] * 0x6400, z = d * (Unit.LENGTH - f[p][2] * (Unit.LENGTH / 100));
				units[s * 5 + p] = t.units[p] = new AiPilot(this, s, new Point(x, z - d * (Unit.LENGTH >> 2)), new Point(x, z), f[p][0]);
			}
		}
		restart(teams[0], 0, 0);
	}

	public void onShow() {
		super.onShow();
		MainCanvas.resetKeys();
	}

	/** Runs `speed` steps; full time or the left soft key returns to ConfigScreen. */
	public void tick() {
		if (MainCanvas.softLeftHeld) {
			MainCanvas.softLeftHeld = false;
			endMatch(1);
			return;
		}
		for (int i = speed; i > 0 && playStep(); i--)
			;
		if (clock == FULL_TIME) {
			clock++;
			endMatch(0);
		}
	}

	private void endMatch(int how) {
		ConfigScreen cs = (ConfigScreen) canvas.screens[2];
		cs.homeGoals = goals[0];
		cs.awayGoals = goals[1];
		cs.subState = how;
		canvas.requestScreen(2);
	}

	/** One match step; false once full time is reached. */
	public boolean playStep() {
		if (clock >= FULL_TIME)
			return false;
		clock++;
		if (!ball.inPlay && ++waitTime > 50 && taker.range <= 0x2a800) {
			ball.inPlay = true;
			taker.take();
			taker.ballState = 2;
			taker.angle = taker.shotAngle();
		}
		Unit[] chasers = new Unit[2];
		for (int s = 0; s < 2; s++) {
			Team t = teams[s];
			Unit o = ball.owner, r = ball.receiver;
			t.progress = (Unit.LENGTH - t.direction * ball.Z) * 100 / Unit.LENGTH;
			t.phase = o == null ? 1 : o.team == t ? 2 : 0;
			if (t.phase == 2)
				continue;
			if (r != null && r.team == t) {
				chasers[s] = r;
				continue;
			}
			int top = Integer.MAX_VALUE;
			for (int i = 0; i < 5; i++) {
				Unit u = t.units[i];
				int d = Engine.hypot(ball.X - u.X, ball.Z - u.Z);
				if (d < top && u.stunTime == 0 && (u != ball.kicker || ball.kickTime > 10)) {
					top = d;
					chasers[s] = u;
				}
			}
		}
		// the sides take turns to act first
		int first = (clock & 1) * 5;
		for (int i = 0; i < 10; i++)
			units[(i + first) % 10].think(chasers[(i + first) % 10 / 5]);
		for (int i = 0; i < 10; i++)
			units[(i + first) % 10].updateMove();
		ball.roll();
		return true;
	}

	void goal(Team scorer) {
		goals[scorer == teams[0] ? 0 : 1]++;
		restart(scorer == teams[0] ? teams[1] : teams[0], 0, 0);
	}

	/** Stops play with the ball at (x, z); team t's nearest unit takes the restart (kickoff at 0, 0). */
	void restart(Team t, int x, int z) {
		if (ball.owner != null)
			ball.owner.ballState = 0;
		ball.owner = ball.receiver = null;
		ball.inPlay = false;
		ball.X = x;
		ball.Z = z;
		ball.vx = ball.vz = 0;
		kickoff = (x | z) == 0;
		waitTime = 0;
		t.waitCount = t.randomRange(0, 2);
		int top = Integer.MAX_VALUE;
		for (int i = 0; i < 5; i++) {
			Unit u = t.units[i];
			int d = Engine.hypot(x - u.X, z - u.Z);
			if (d < top) {
				top = d;
				taker = u;
			}
		}
	}

	private static int px(int x) {
		return 88 + (x - Sprite.originX >> 15);
	}

	private static int py(int z) {
		return 102 - (z - Sprite.originY >> 15);
	}

	private static String shortName(String s) {
		return s.length() > 6 ? s.substring(0, 6) : s;
	}

	/** The pitch following the ball, the players by depth, the ball, the score and the clock. */
	public void draw(boolean full) {
		Graphics g = graphics;
		Sprite.originX = Unit.clamp(ball.X >> 2, 0x30000);
		Sprite.originY = Unit.clamp(ball.Z, 0x11c000);
		g.setColor(0x2f8f2f);
		g.fillRect(0, 0, 176, 205);
		g.setColor(0xffffff);
		int l = px(-Unit.WIDTH), t = py(Unit.LENGTH), b = py(-Unit.LENGTH), m = py(0), c = px(0);
		g.drawRect(l, t, px(Unit.WIDTH) - l, b - t);
		g.drawLine(l, m, px(Unit.WIDTH), m);
		g.drawArc(c - 9, m - 9, 18, 18, 0, 360);
		g.drawRect(c - 37, t, 74, 21);
		g.drawRect(c - 37, b - 21, 74, 21);
		g.fillRect(c - 9, t - 4, 19, 4);
		g.fillRect(c - 9, b + 1, 19, 4);
		Vector v = new Vector();
		for (int i = 0; i < 10; i++)
			units[i].addIfVisible(v);
		for (int n = v.size(); n > 0; n--) {
			Unit top = (Unit) v.elementAt(0);
			for (int i = 1; i < n; i++)
				if (((Unit) v.elementAt(i)).screenY < top.screenY)
					top = (Unit) v.elementAt(i);
			top.draw();
			v.removeElement(top);
		}
		if (ball.inView())
			ball.step();
		g.setColor(0);
		g.fillRect(0, 0, 176, 14);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(shortName(teams[0].name), 2, 1, 20);
		g.drawString(shortName(teams[1].name), 174, 1, 24);
		g.drawString(goals[0] + " - " + goals[1], 88, 1, 17);
		g.drawString(Math.min(clock, FULL_TIME) / 60 + "'", 174, 203, 40);
	}
}
