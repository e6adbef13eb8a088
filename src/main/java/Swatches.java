import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A strip of coloured boxes, one per Screen.fillColors entry, each two cells wide (ConfigScreen paints it). */
public class Swatches {
	static Image image;
	static int cellWidth, cellHeight;

	/** Reading: box i of the strip is the background of a soft-key label. */
	static void draw(int i, int x, int y, Graphics g) {
		g.drawRegion(image, i * 2 * cellWidth, 0, 2 * cellWidth, cellHeight, 0, x, y, 20);
	}
}
