/*
 * Each test uses the MIDlet that GameTest boots once, already on the main menu (ConfigScreen state
 * 0), and checks one host behaviour: the start screen, pausing, the loading job and the sound
 * setting.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 12, 14, 15: start, pause, loading screen, sound. */
public class HostTest extends GameTest {
	@Test
	public void startReachesTheMainMenu() {
		assertSame(config, canvas.activeScreen);
		assertEquals(0, config.state);
		assertTrue(config.actors.contains(config.menu));
	}

	@Test
	public void pauseStopsTheGameUntilStar() throws Exception {
		// hideNotify then showNotify leave the game paused, so the DOWN press must neither advance
		// Engine.tick nor move the menu cursor; STAR resumes it.
		canvas.hideNotify();
		canvas.showNotify();
		Thread.sleep(100);
		int tick = Engine.tick;
		press(DOWN);
		Thread.sleep(200);
		assertEquals(tick, Engine.tick);
		press(STAR);
		waitFor(() -> Engine.tick > tick + 3);
		assertEquals(0, config.menu.cursor);
	}

	@Test
	public void loadingScreenDrawsWhileTheLeagueLoads() throws Exception {
		canvas.beginLoading();
		BackgroundJob job = canvas.backgroundJob;
		Thread.sleep(200);
		canvas.endLoading();
		assertTrue(job.frames > 1);
	}

	@Test
	public void soundFollowsTheSetting() throws Exception {
		GameWorld world = MainCanvas.world;
		assertTrue(world.active);
		waitFor(() -> world.players[1] != null);
		assertEquals(1, world.currentSound);
		// Sound is off between the toggles, so the queued play request drains without filling
		// players[2]; the second toggle turns sound back on for later tests.
		world.toggle();
		world.play(2, 1);
		waitFor(() -> world.pending.isEmpty());
		assertNull(world.players[2]);
		world.toggle();
	}
}
