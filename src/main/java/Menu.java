import javax.microedition.lcdui.Graphics;

/** A list of rows; rows may carry a value column changed with left/right. */
public class Menu extends Actor {
	static final int MAX_ROWS = 7;

	/** The values of one row, which of them can be chosen, and the chosen one. */
	static class Column {
		String[] values;
		boolean[] enabled;
		int value;
	}

	String[] labels;
	Column[] columns;
	GameFont font;
	int cursor, top, rows, visible, height, width, labelWidth, x, y;

	/** A plain list, width pixels wide. */
	public Menu(Screen s, String[] items, GameFont f, int width) {
		this(s, items, null, f, width);
	}

	/** Rows with values: width is the label column (-1: no label column). */
	public Menu(Screen s, String[] labels, String[][] values, GameFont f, int width) {
		super(s, 0);
		this.labels = labels;
		font = f;
		rows = labels.length;
		visible = Math.min(rows, MAX_ROWS);
		height = visible * f.getHeight();
		int w = 0;
		if (values != null) {
			columns = new Column[rows];
			for (int i = 0; i < rows; i++) {
				Column c = columns[i] = new Column();
				c.values = values[i];
				c.enabled = new boolean[values[i].length];
				for (int j = 0; j < c.enabled.length; j++) {
					c.enabled[j] = true;
					w = Math.max(w, f.width(values[i][j]));
				}
			}
			labelWidth = Math.max(width, 0);
			this.width = labelWidth + w + 2 * f.width("<") + 12;
		} else if (width < 0) {
			for (int i = 0; i < rows; i++)
				w = Math.max(w, f.width(labels[i]));
			this.width = w + 16;
		} else
			this.width = width;
	}

	/** The team picker: one row, no label (width -1), values changed by all four directions. */
	public Menu(Screen s, int width, int cursor, String[] labels, String[][] values, GameFont f) {
		this(s, labels, values, f, width);
		this.cursor = cursor;
	}

	/** A plain list as wide as its widest item. */
	public Menu(Screen s, int cursor, String[] items, GameFont f) {
		this(s, items, null, f, -1);
		this.cursor = cursor;
	}

	void setPosition(int px, int py, int anchor) {
		x = (anchor & Graphics.HCENTER) != 0 ? px - width / 2 : (anchor & Graphics.RIGHT) != 0 ? px - width : px;
		y = (anchor & Graphics.VCENTER) != 0 ? py - height / 2 : (anchor & Graphics.BOTTOM) != 0 ? py - height : py;
	}

	void show() {
		if (!group.actors.contains(this))
			group.actors.addElement(this);
	}

	int getValue(int i) {
		return columns[i].value;
	}

	void setValue(int i, int v) {
		columns[i].value = v;
	}

	void scrollToCursor() {
		top = Math.max(0, Math.min(cursor - visible / 2, rows - visible));
	}

	/** Keys: up/down move the cursor, left/right change a value. A plain list returns the cursor on confirm. */
	public int update() {
		boolean rep = (tick & 3) == 0;
		int d = MainCanvas.upHeld || MainCanvas.repeatUp && rep ? -1 : MainCanvas.downHeld || MainCanvas.repeatDown && rep ? 1 : 0;
		MainCanvas.upHeld = MainCanvas.downHeld = false;
		if (columns != null) {
			int h = MainCanvas.leftHeld ? -1 : MainCanvas.rightHeld ? 1 : 0;
			MainCanvas.leftHeld = MainCanvas.rightHeld = false;
			if (labels[0] == null) {
				if (h == 0)
					h = d;
				d = 0;
			}
			if (h != 0) {
				Column c = columns[cursor];
				int n = c.values.length, v = c.value;
				do
					v = (v + h + n) % n;
				while (!c.enabled[v] && v != c.value);
				c.value = v;
				group.onSelect(this, 1);
			}
		}
		if (d != 0) {
			cursor = (cursor + d + rows) % rows;
			if (cursor < top)
				top = cursor;
			else if (cursor >= top + visible)
				top = cursor - visible + 1;
			group.onSelect(this, 0);
		}
		return columns == null && MainCanvas.consumeConfirm() ? cursor : -1;
	}

	public void step() {
		Graphics g = graphics;
		int rh = font.getHeight(), cx = x + width / 2;
		for (int i = 0; i < visible; i++) {
			int r = top + i, ry = y + i * rh;
			if (r == cursor) {
				Screen.paint(g, group.images[8], Screen.fillColors[1], x, ry, width, rh);
				g.setColor(Screen.borderColors[1]);
				g.drawRect(x, ry, width - 1, rh - 1);
			}
			if (columns == null) {
				font.drawText(labels[r], cx, ry, 17, false, g);
				continue;
			}
			if (labels[r] != null)
				font.drawText(labels[r], x + 4, ry, 20, false, g);
			Column c = columns[r];
			font.drawText(c.values[c.value], x + labelWidth + (width - labelWidth) / 2, ry, 17, false, g);
			if (r == cursor && Animations.blink(8)) {
				font.drawText("<", x + labelWidth + 3, ry, 20, false, g);
				font.drawText(">", x + width - 3, ry, 24, false, g);
			}
		}
		g.setColor(Screen.borderColors[1]);
		if (top > 0)
			g.fillTriangle(cx - 4, y - 2, cx + 4, y - 2, cx, y - 6);
		if (top + visible < rows)
			g.fillTriangle(cx - 4, y + height + 1, cx + 4, y + height + 1, cx, y + height + 5);
	}

	public int getKind() {
		return 1;
	}
}
