import javax.microedition.lcdui.Graphics;

/** Screen 0: the game's title for a moment, then screen 1. */
public class TitleScreen extends Screen {
	int shownAt;

	public void onShow() {
		super.onShow();
		gfx.setColor(0x4381C7);
		gfx.fillRect(0, 0, 176, 205);
		gfx.setColor(0xFFFFFF);
		gfx.drawString(text(13), 88, 80, Graphics.TOP | Graphics.HCENTER);
		shownAt = tick;
	}

	public void tick() {
		if (tick - shownAt > 45)
			canvas.requestScreen(1);
	}
}
