import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Lines of text in a box; a text taller than the box scrolls with up/down. */
public class TextBox extends Actor {
	static Vector parts = new Vector();
	static GameFont partFont;

	/** The content: GameFonts (the font of what follows), Strings (wrapped to the box), String[] (lines). */
	Object[] items;
	/** Laid out: font, line, font, line... */
	Vector lines = new Vector();
	int x, y, w, h, anchor, flags, scroll, total;

	/** anchor aligns the lines in the box (HCENTER, LEFT, RIGHT); flags 1 draws them shadowed. */
	public TextBox(Screen s, int x, int y, int w, int h, int anchor, int flags, Object[] content) {
		super(s, 0);
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.anchor = anchor;
		this.flags = flags;
		items = content;
		layout();
		s.actors.addElement(this);
	}

	static void add(Object o) {
		if (o instanceof GameFont)
			partFont = (GameFont) o;
		parts.addElement(o);
	}

	/** Adds s wrapped to width in the font added last (else the body font). */
	static void addText(String s, int width) {
		add(Screen.wrap(s, partFont != null ? partFont : Screen.bodyFont, width));
	}

	static void newLine() {
		parts.addElement("");
	}

	static Object[] build() {
		Object[] a = new Object[parts.size()];
		parts.copyInto(a);
		parts.removeAllElements();
		partFont = null;
		return a;
	}

	void setText(String s) {
		items[1] = s;
		layout();
	}

	/** Centres the lines both ways in the box. */
	void center() {
		anchor = Graphics.HCENTER | Graphics.VCENTER;
	}

	void layout() {
		lines.removeAllElements();
		total = scroll = 0;
		GameFont f = Screen.bodyFont != null ? Screen.bodyFont : Screen.font(7);
		for (int i = 0; i < items.length; i++) {
			Object o = items[i];
			if (o instanceof GameFont) {
				f = (GameFont) o;
				continue;
			}
			String[] a = o instanceof String ? Screen.wrap((String) o, f, w) : (String[]) o;
			for (int j = 0; j < a.length; j++) {
				total += (lines.isEmpty() ? 0 : f.spacing) + f.getHeight();
				lines.addElement(f);
				lines.addElement(a[j]);
			}
		}
	}

	/** Scrolls a text taller than the box: a line per press, steadily while held. Returns the offset. */
	public int update() {
		int max = total - h;
		if (max <= 0)
			return -1;
		int l = ((GameFont) lines.elementAt(0)).getHeight();
		int d = MainCanvas.upHeld ? -l : MainCanvas.downHeld ? l : MainCanvas.repeatUp ? -3 : MainCanvas.repeatDown ? 3 : 0;
		MainCanvas.upHeld = MainCanvas.downHeld = false;
		scroll = Math.max(0, Math.min(max, scroll + d));
		return scroll;
	}

	public void step() {
		Graphics g = graphics;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		int ty = y - scroll, a = anchor & (Graphics.HCENTER | Graphics.RIGHT);
		if ((anchor & Graphics.VCENTER) != 0 && total < h)
			ty += h - total >> 1;
		int lx = a == Graphics.HCENTER ? x + w / 2 : a == Graphics.RIGHT ? x + w : x;
		for (int i = 0; i < lines.size(); i += 2) {
			GameFont f = (GameFont) lines.elementAt(i);
			if (ty < y + h && ty + f.getHeight() > y)
				f.drawText((String) lines.elementAt(i + 1), lx, ty, a | Graphics.TOP, flags == 1, g);
			ty += f.getHeight() + f.spacing;
		}
		g.setClip(cx, cy, cw, ch);
		if (total > h) {
			g.setColor(Screen.borderColors[1]);
			g.fillRect(x + w + 4, y + h * scroll / total, 2, h * h / total);
		}
	}

	public int getKind() {
		return 3;
	}
}
