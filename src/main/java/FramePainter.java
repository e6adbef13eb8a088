import javax.microedition.lcdui.Graphics;

/** Panels: a filled box with a double border and an optional title strip. */
public class FramePainter {
	static void draw(int x, int y, int w, int h, String title, int titleWidth, int fill, int border, Graphics g) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		if (title != null) {
			g.fillRect(x + (w - titleWidth >> 1), y + 5, titleWidth, 20);
			(Screen.titleFont != null ? Screen.titleFont : Screen.font(7)).drawText(title, x + w / 2, y + 15, Graphics.HCENTER | Graphics.VCENTER, true, g);
		}
	}
}
