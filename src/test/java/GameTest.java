import org.junit.BeforeClass;

/** Starts the MIDlet once per test class in headless MicroEmulator and drives its keys. */
public abstract class GameTest {
	static MainCanvas canvas;
	static ConfigScreen config;

	@BeforeClass
	public static void boot() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "midlet" });
		waitFor(() -> Engine.canvas != null && Engine.canvas.activeScreen instanceof TitleScreen);
		canvas = Engine.canvas;
		config = (ConfigScreen) canvas.screens[2];
		waitFor(() -> canvas.activeScreen instanceof MenuScreen);
		press(42);
		waitState(0);
		// The first sound start can stall the game loop long enough to miss a key press.
		waitFor(() -> MainCanvas.world.players[1] != null);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.holds(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	static void waitState(int state) throws Exception {
		waitFor(() -> canvas.activeScreen == config && config.state == state);
		Thread.sleep(100);
	}

	/** One press: the key goes down for a few frames, then up. */
	static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		Thread.sleep(120);
		canvas.keyReleased(keyCode);
		Thread.sleep(60);
	}

	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, STAR = 42, CANCEL = -6, CONFIRM = -7;

	/** All the text a text box holds, lines joined. */
	static String textOf(TextBox box) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < box.lines.size(); i += 2)
			b.append(box.lines.elementAt(i + 1));
		return b.toString();
	}

	/** The last text box that the current state added (the header box comes first). */
	static TextBox textBox() {
		for (int i = config.actors.size() - 1; i > 0; i--)
			if (config.actors.elementAt(i) instanceof TextBox)
				return (TextBox) config.actors.elementAt(i);
		return null;
	}

	/** A new season with club n from the main menu; returns the club's introduction, and ends in the round menu. */
	static String startSeason(int club) throws Exception {
		config.menu.cursor = 0;
		press(STAR);
		waitState(5);
		for (int i = 0; i < club; i++)
			press(RIGHT);
		press(CONFIRM);
		waitFor(() -> config.state == 8 && textBox() != null);
		String intro = textOf(textBox());
		press(CONFIRM);
		waitFor(() -> config.state == 8 && config.menu != null);
		return intro;
	}

	static League league() {
		return Screen.data.competition;
	}

	/** Chooses item n (0-based) of a plain menu whose cursor is on item 0. */
	static void choose(int n) throws Exception {
		for (int i = 0; i < n; i++)
			press(DOWN);
		press(STAR);
	}
}
