/*
 * Tests run in name order, so the settings test, which ends by choosing exit, runs after the help
 * test. The last two tests build their own Menu or call Screen.wrap directly, without key presses.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 3 and 13 through the main menu, and the widget rules they rest on; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTest {
	@Test
	public void helpScrollsAndAboutShows() throws Exception {
		config.menu.cursor = 0;
		choose(3);
		waitState(3);
		TextBox help = textBox();
		// The help text is taller than its box, so one DOWN press scrolls it; 40 more presses
		// reach the limit, total - h.
		assertTrue(help.total > help.h);
		press(DOWN);
		assertTrue(help.scroll > 0);
		for (int i = 0; i < 40; i++)
			press(DOWN);
		assertEquals(help.total - help.h, help.scroll);
		press(CONFIRM);
		waitState(0);
		choose(1);
		waitState(4);
		assertNotNull(textBox());
		press(CONFIRM);
		waitState(0);
	}

	@Test
	public void settingsApplyAtOnceAndAreReadBackAfterExit() throws Exception {
		config.menu.cursor = 0;
		choose(2);
		waitState(2);
		// RIGHT turns sound off at once; then two LEFT presses on the next row lower the volume to
		// 40.
		press(RIGHT);
		assertFalse(MainCanvas.world.active);
		press(DOWN);
		press(LEFT);
		press(LEFT);
		assertEquals(40, MainCanvas.world.volume);
		press(CONFIRM);
		waitState(0);
		assertEquals(2, config.menu.cursor);
		choose(3);
		// The settings record appears when the game exits. Changing the live values and then
		// building a new ConfigScreen shows that the saved values are read back.
		waitFor(() -> Engine.readRecord("ch_LFP2009CFG") != null);
		MainCanvas.world.active = true;
		MainCanvas.world.volume = 60;
		new ConfigScreen();
		assertFalse(MainCanvas.world.active);
		assertEquals(40, MainCanvas.world.volume);
	}

	@Test
	public void menuSkipsDisabledValuesAndWraps() {
		// Value b is disabled, so RIGHT moves from a straight to c, and the down press then wraps
		// round to a.
		Menu menu = new Menu(config, -1, 0, new String[] { null }, new String[][] { { "a", "b", "c" } }, Screen.font(7));
		menu.columns[0].enabled[1] = false;
		MainCanvas.rightHeld = true;
		menu.update();
		assertEquals(2, menu.getValue(0));
		MainCanvas.downHeld = true;
		menu.update();
		assertEquals(0, menu.getValue(0));
		// In a plain list, UP from item 0 wraps to the last item, and update returns -1 because
		// nothing was chosen.
		Menu list = new Menu(config, 0, new String[] { "a", "b" }, Screen.font(7));
		MainCanvas.upHeld = true;
		assertEquals(-1, list.update());
		assertEquals(1, list.cursor);
	}

	@Test
	public void longTextWrapsInsideTheWidth() {
		GameFont font = Screen.font(7);
		// Every wrapped line must fit within 125 pixels, and this text must need more than 10
		// lines.
		String[] lines = Screen.wrap(config.loadText(1), font, 125);
		assertTrue(lines.length > 10);
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], font.width(lines[i]) <= 125);
	}
}
