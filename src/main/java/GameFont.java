import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A system font with a line height, line spacing and colour. */
public class GameFont {
	Font font;
	int height, spacing, color = 0xFFFFFF;

	/** height: the line height, at least the font's own. */
	public GameFont(Font font, int height) {
		this.font = font;
		this.height = height;
	}

	int getHeight() {
		return Math.max(font.getHeight(), height);
	}

	int width(String s) {
		return font.stringWidth(s);
	}

	/** anchor as Graphics anchors (VCENTER allowed), the line centred in its height; shadow draws s offset by one pixel in shadowColor first. */
	void drawString(String s, int x, int y, int anchor, boolean shadow, Graphics g, int shadowColor) {
		int h = getHeight();
		if ((anchor & Graphics.HCENTER) != 0)
			x -= font.stringWidth(s) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= font.stringWidth(s);
		if ((anchor & Graphics.VCENTER) != 0)
			y -= h >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		y += h - font.getHeight() >> 1;
		g.setFont(font);
		if (shadow) {
			g.setColor(shadowColor);
			g.drawString(s, x + 1, y + 1, 20);
		}
		g.setColor(color);
		g.drawString(s, x, y, 20);
	}

	/** drawString with a black shadow. */
	void drawText(String s, int x, int y, int anchor, boolean shadow, Graphics g) {
		drawString(s, x, y, anchor, shadow, g, 0);
	}

	int measureHeight(String[] lines) {
		return lines.length * (getHeight() + spacing);
	}
}
