import javax.microedition.lcdui.Graphics;

/**
 * The loading screen. It runs on its own thread and draws every period while the game thread is
 * busy loading; MainCanvas draws it in place of the active screen while it exists.
 */
public final class BackgroundJob implements Runnable {
	private final long period;
	private final int color;
	private volatile boolean running = true;
	/** Frames drawn; the moving block follows it. */
	int frames;

	public BackgroundJob(long period, int argb) {
		this.period = period;
		this.color = argb & 0xFFFFFF;
	}

	public void run() {
		do {
			synchronized (this) {
				draw(frames == 0);
				Engine.canvas.flushGraphics();
			}
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
			}
		} while (running);
	}

	public void stop() {
		running = false;
	}

	/** A bar with a block that walks along it, on the job's colour. */
	public synchronized void draw(boolean full) {
		Graphics g = Engine.graphics;
		if (g == null)
			return;
		g.setClip(0, 0, 176, 205);
		if (full) {
			g.setColor(color);
			g.fillRect(0, 0, 176, 205);
		}
		g.setColor(0xFFFFFF);
		g.fillRect(38, 100, 100, 6);
		g.setColor(color);
		g.fillRect(38 + frames % 10 * 10, 101, 10, 4);
		frames++;
	}
}
