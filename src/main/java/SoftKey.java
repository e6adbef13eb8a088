import javax.microedition.lcdui.Graphics;

/** A soft-key label in a bottom corner: side 0 cancel (left soft key), side 1 confirm (right soft key or a confirm key). */
public class SoftKey extends Actor {
	int side;
	GameFont font;

	public SoftKey(Screen s, int side, GameFont f) {
		super(s, side);
		this.side = side;
		font = f;
		s.actors.addElement(this);
	}

	/** The side once per press, else -1. */
	public int update() {
		if (side == 0 ? MainCanvas.softLeftHeld : MainCanvas.softRightHeld || MainCanvas.consumeConfirm()) {
			if (side == 0)
				MainCanvas.softLeftHeld = false;
			else
				MainCanvas.softRightHeld = false;
			return side;
		}
		return -1;
	}

	public void step() {
		Graphics g = graphics;
		int h = Swatches.image != null ? Swatches.cellHeight : font.getHeight(), w = 2 * h;
		int x = side == 0 ? 1 : 175 - w, y = 204 - h;
		if (Swatches.image != null)
			Swatches.draw(side + 1, x, y, g);
		else
			Screen.paint(g, null, Screen.fillColors[side + 1], x, y, w, h);
		font.drawText(Screen.text(36 + side), x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER, true, g);
	}

	public int getKind() {
		return 2;
	}
}
