import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: one MainCanvas for the whole run. */
public final class midlet extends MIDlet {
	MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			canvas.resumeGame();
		}
	}

	protected void pauseApp() {
		canvas.pauseGame();
	}

	/** Saves the settings and quits. */
	public void destroyApp(boolean unconditional) {
		canvas.saveSettings();
	}
}
