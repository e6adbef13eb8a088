/** The shared blink clock of the widgets. */
public class Animations {
	static int start;

	static void reset() {
		start = Engine.tick;
	}

	/** On for period ticks, off for period ticks, from the last reset. */
	static boolean blink(int period) {
		return (Engine.tick - start) / period % 2 == 0;
	}
}
