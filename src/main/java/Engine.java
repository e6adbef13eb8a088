import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Static services shared by the canvas, the screens and the actors: the canvas, the graphics of
 * the current frame, the random generator, the frame counter, the string table and the record
 * store.
 */
public class Engine {
	static MainCanvas canvas;
	static Graphics graphics;
	static Random random = new Random();
	/** Counts game-loop passes; GameWorld.tick is this same counter. */
	static int tick;
	/** The string table: line i of /texts.txt is text i. */
	static String[] strings = new String[0];

	/** Loads what the game needs at start: the string table. */
	public static void init() throws Exception {
		String s = readText("/texts.txt");
		Vector lines = new Vector();
		int start = 0;
		for (int i; (i = s.indexOf('\n', start)) >= 0; start = i + 1)
			lines.addElement(s.substring(start, i));
		lines.addElement(s.substring(start));
		strings = new String[lines.size()];
		lines.copyInto(strings);
	}

	/** Reads a whole UTF-8 resource. */
	static String readText(String name) throws Exception {
		InputStream in = Engine.class.getResourceAsStream(name);
		byte[] buffer = new byte[in.available() + 1];
		int n = 0;
		for (int r; (r = in.read(buffer, n, buffer.length - n)) > 0;) {
			n += r;
			if (n == buffer.length) {
				byte[] grown = new byte[n * 2];
				System.arraycopy(buffer, 0, grown, 0, n);
				buffer = grown;
			}
		}
		in.close();
		return new String(buffer, 0, n, "UTF-8");
	}

	public static void quit() {
		canvas.midlet.notifyDestroyed();
	}

	/** Replaces the record store of that name with one record; false when it fails. */
	public static boolean saveRecord(String name, byte[] bytes) {
		try {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The first record of that store, or null when there is none. */
	public static DataInputStream readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] bytes = store.getRecord(1);
			store.closeRecordStore();
			return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}

	public static int hypot(long x, long y) {
		return (int) Math.sqrt((double) (x * x + y * y));
	}

	/** Starts a frame's drawing: the play area is the clip. */
	public static void beginDraw(Graphics g) {
		graphics = g;
		g.setClip(0, 0, 176, 205);
	}

	/** Ends one game-loop pass. */
	public static void endFrame() {
		tick++;
	}
}
