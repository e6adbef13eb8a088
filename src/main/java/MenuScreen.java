import javax.microedition.lcdui.Graphics;

/** Screen 1: the title with a hint; a confirm key opens the main menu (screen 2). */
public final class MenuScreen extends TitleScreen {
	public void onShow() {
		super.onShow();
		gfx.drawString(text(28), 88, 140, Graphics.TOP | Graphics.HCENTER);
	}

	public void tick() {
		if (MainCanvas.consumeConfirm())
			canvas.requestScreen(2);
	}
}
