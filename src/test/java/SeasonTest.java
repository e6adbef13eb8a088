/*
 * Plays the game through simulated key presses and waits on config.state, with the tests run in
 * name order because each one starts from the screen and shared Screen.data the previous one left
 * behind. The club picked in b_ is the one whose table and tactic c_ checks, whose save d_ reloads
 * and whose season f_ ends. The last two tests build league data directly and check the fixture
 * and table rules without the screens.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5, 6, 9, 10 and 11 through ConfigScreen, and the league rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SeasonTest extends GameTest {
	@Test
	public void a_continueWithoutSaveShowsPopup71() throws Exception {
		choose(1);
		waitState(26);
		assertEquals(Screen.text(71), textOf(textBox()));
		press(CONFIRM);
		waitState(0);
	}

	@Test
	public void aa_brokenLeagueDataEndsLoadingInTheMenu() throws Exception {
		// A one-byte record makes loading fail, and deleting it in finally lets the later tests
		// load the real league.
		Engine.saveRecord("ch_LFP2009_1D_LEAGUE", new byte[1]);
		try {
			config.menu.cursor = 0;
			press(STAR);
			waitFor(() -> config.state == 0 && config.menu != null && canvas.backgroundJob == null);
		} finally {
			javax.microedition.rms.RecordStore.deleteRecordStore("ch_LFP2009_1D_LEAGUE");
		}
	}

	@Test
	public void b_newSeasonStatesTheClubsObjective() throws Exception {
		config.menu.cursor = 0;
		press(STAR);
		waitState(5);
		press(CANCEL);
		waitState(0);
		assertNull(Screen.data.myTeam);
		// Each startSeason call returns the season's opening text, and a positive index means the
		// club's objective appears after its start.
		assertTrue(startSeason(0).indexOf(Screen.text(25)) > 0);
		press(CANCEL);
		waitState(19);
		choose(1);
		waitState(0);
		assertTrue(startSeason(7).indexOf(Screen.format(26, "10")) > 0);
		press(CANCEL);
		waitState(19);
		choose(1);
		waitState(0);
		assertTrue(startSeason(12).indexOf(Screen.text(27)) > 0);
		// Club 12 stays the player's club for every later test.
		assertEquals(12, Screen.data.myTeamIndex);
	}

	@Test
	public void c_standingsAndTactics() throws Exception {
		choose(0);
		waitState(10);
		// The table opens with its cursor on the player's club, at its zero-based position.
		assertEquals(league().standings[12].position, config.menu.cursor);
		assertTrue(config.menu.labels[config.menu.cursor].indexOf(Screen.data.teams[12].name) > 0);
		press(CANCEL);
		waitFor(() -> config.state == 8 && config.menu != null);
		choose(1);
		waitState(7);
		press(DOWN);
		press(DOWN);
		// Two DOWN presses from the first tactic leave tactic 2, which d_ expects to survive
		// saving and reloading.
		assertEquals(2, Screen.data.myTeam.tactic);
		press(STAR);
		waitFor(() -> config.state == 8 && config.menu != null);
	}

	@Test
	public void d_savedSeasonContinuesEqual() throws Exception {
		// Changing round and points before taking the snapshot means equal bytes after reloading
		// show those fields were saved.
		league().round = 5;
		league().standings[3].points = 9;
		byte[] before = season();
		press(CANCEL);
		waitState(19);
		press(STAR);
		waitState(0);
		choose(1);
		waitFor(() -> config.state == 8 && textBox() != null);
		assertArrayEquals(before, season());
		assertEquals(2, Screen.data.myTeam.tactic);
		press(CONFIRM);
		waitFor(() -> config.state == 8 && config.menu != null);
	}

	@Test
	public void e_failedSaveShowsPopup72() throws Exception {
		// A null club name makes the save fail, which should bring up the other popup.
		Screen.data.teams[0].name = null;
		press(CANCEL);
		waitState(19);
		press(STAR);
		waitState(26);
		assertEquals(Screen.text(72), textOf(textBox()));
		press(CONFIRM);
		waitState(0);
	}

	/**
	 * Serializes Screen.data with its own save method, so two snapshots can be compared byte for
	 * byte.
	 */
	static byte[] season() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Screen.data.save(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void f_seasonEndJudgesTheObjective() throws Exception {
		startSeason(0);
		league().round = league().roundCount;
		config.menu.cursor = 3;
		press(STAR);
		waitState(2);
		press(CONFIRM);
		waitState(18);
		// Standings positions start at 0, so adding 1 gives the place as displayed.
		String place = "" + (league().standings[0].position + 1);
		assertTrue(textOf(textBox()).startsWith(Screen.fill(Screen.format(32, Screen.text(25)), place)));
		press(CONFIRM);
		waitFor(() -> config.state == 18 && config.menu != null);
		press(STAR);
		waitState(10);
		press(CANCEL);
		waitFor(() -> config.state == 18 && config.menu != null);
		press(CONFIRM);
		waitState(0);
	}

	@Test
	public void g_everyClubMeetsEveryOtherTwiceOnceAtHome() throws Exception {
		GameData d = new GameData();
		d.loadLeague("1d_league.bin", "ch_LFP2009_1D_LEAGUE");
		League l = d.competition;
		// home[a][b] counts how often club a hosts club b, so exactly 1 off the diagonal means
		// every pair meets twice, once at each ground.
		int[][] home = new int[20][20];
		for (int r = 0; r < l.roundCount; r++)
			for (int m = 0; m < l.matchesPerRound; m++)
				home[l.fixtures[r][m][0]][l.fixtures[r][m][1]]++;
		for (int a = 0; a < 20; a++)
			for (int b = 0; b < 20; b++)
				assertEquals(a == b ? 0 : 1, home[a][b]);
	}

	@Test
	public void h_tableOrdersByPointsThenGoalDifference() {
		GameData d = new GameData();
		d.teams = new Team[] { new Team("A", 0, 1, (byte) 0), new Team("B", 1, 1, (byte) 0) };
		d.teamCount = 2;
		League l = new League(d, "", "");
		l.standings[1].goalsFor = 5;
		// After the 0-0 draw both clubs have one point, and B leads only through its extra goals.
		l.recordResult(config, 0, 0);
		assertEquals(0, l.standings[1].position);
		l.round = 1;
		// Sets A to win 1-0 whichever side it plays on, so it gets the 1 + 3 = 4 points asserted
		// and goes top.
		boolean aHome = l.fixtures[1][0][0] == 0;
		l.recordResult(config, aHome ? 1 : 0, aHome ? 0 : 1);
		assertEquals(0, l.standings[0].position);
		assertEquals(4, l.standings[0].points);
	}
}
