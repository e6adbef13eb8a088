/*
 * Tests run in name order, and a_ starts the season that b_ reuses. a_ and b_ drive the game
 * through key presses; c_ to e_ build a separate MatchScreen with ownMatch and call the ball and
 * unit methods directly, without the game loop.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7 and 8 through ConfigScreen and MatchScreen, and the ball rules the match rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest extends GameTest {
	static MatchScreen match() {
		return (MatchScreen) canvas.screens[3];
	}

	/** From the round menu: the speed panel (cancel goes back once), two kickoff pages, the match. */
	static void kickOff() throws Exception {
		// Item 2 of the round menu opens the speed panel (state 12); cancelling once must return
		// to the round menu before the panel is opened again and confirmed.
		config.menu.cursor = 2;
		press(STAR);
		waitState(12);
		press(CANCEL);
		waitFor(() -> config.state == 8 && config.menu != null);
		config.menu.cursor = 2;
		press(STAR);
		waitState(12);
		press(CONFIRM);
		waitState(13);
		press(CONFIRM);
		press(CONFIRM);
		waitFor(() -> canvas.activeScreen == match());
	}

	@Test
	public void a_playTheRoundToFullTime() throws Exception {
		startSeason(3);
		kickOff();
		assertEquals(7, match().speed);
		// Setting the clock 100 steps short of FULL_TIME makes the match end within a moment. The
		// result is shown in state 14, with round 1 done: all 20 clubs have played once, so the
		// played counts add up to 20.
		match().clock = MatchScreen.FULL_TIME - 100;
		waitState(14);
		assertEquals(1, league().round);
		int played = 0;
		for (int i = 0; i < 20; i++)
			played += league().standings[i].played;
		assertEquals(20, played);
		assertEquals(config.homeGoals + config.awayGoals, match().goals[0] + match().goals[1]);
		press(CONFIRM);
		waitFor(() -> config.state == 8 && config.menu != null);
	}

	@Test
	public void b_leaveTheMatchEarly() throws Exception {
		kickOff();
		press(CANCEL);
		waitState(19);
		// Leaving early opens state 19 with a two-row menu; choosing row 1 returns to the main
		// menu.
		assertEquals(1, config.subState);
		assertEquals(2, config.menu.rows);
		choose(1);
		waitState(0);
	}

	/**
	 * Setting inPlay puts the ball in play at once, so roll and the goal checks apply without a
	 * kickoff.
	 */
	static MatchScreen ownMatch() {
		Screen.data.chooseTeam(0);
		MatchScreen m = new MatchScreen();
		m.setupMatch(0, 1, 0, 1, 5);
		m.ball.inPlay = true;
		return m;
	}

	@Test
	public void c_goalBetweenThePostsScoresOtherwisePlayRestarts() {
		MatchScreen m = ownMatch();
		m.ball.last = m.teams[1];
		// The ball is one unit inside the post and one unit past the +Z goal line, so roll counts
		// a goal in goals[0] and stops play. At the other end it is one unit outside the post, so
		// no goal is scored and the ball is put back inside the goal lines.
		m.ball.X = Unit.POST - 1024;
		m.ball.Z = Unit.LENGTH + 1024;
		m.ball.roll();
		assertEquals(1, m.goals[0]);
		assertFalse(m.ball.inPlay);
		m.ball.inPlay = true;
		m.ball.X = Unit.POST + 1024;
		m.ball.Z = -Unit.LENGTH - 1024;
		m.ball.roll();
		assertEquals(0, m.goals[1]);
		assertFalse(m.ball.inPlay);
		assertTrue(Math.abs(m.ball.Z) < Unit.LENGTH);
	}

	@Test
	public void d_passGoesToPickPassTargetsUnit() {
		MatchScreen m = ownMatch();
		Unit u = m.teams[0].units[0];
		m.ball.X = u.X;
		m.ball.Z = u.Z;
		u.take();
		u.updateTargeting();
		assertNotNull(u.passTarget);
		assertTrue(u.tryAction(0));
		assertSame(u.passTarget, m.ball.receiver);
		// Five roll steps must bring the kicked ball closer to the chosen receiver.
		int before = Engine.hypot(m.ball.X - u.passTarget.X, m.ball.Z - u.passTarget.Z);
		for (int i = 0; i < 5; i++)
			m.ball.roll();
		assertTrue(Engine.hypot(m.ball.X - u.passTarget.X, m.ball.Z - u.passTarget.Z) < before);
	}

	@Test
	public void e_aMatchEndsAtFullTime() {
		MatchScreen m = ownMatch();
		int steps = 0;
		// playStep returns true until full time, so the loop runs exactly FULL_TIME steps.
		while (m.playStep())
			steps++;
		assertEquals(MatchScreen.FULL_TIME, steps);
	}
}
