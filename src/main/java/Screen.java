import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base of every screen: the off-screen background, the actors, texts, fonts and drawing helpers. */
public abstract class Screen extends Engine {
	static GameData data;
	/** Paints into the off-screen background (176x205) that draw() puts on screen. */
	static Graphics gfx;
	static Image background;
	static GameFont titleFont, labelFont, bodyFont;
	static GameFont[] fonts = new GameFont[8];
	/** Reading: an Image that draw() puts over the background, under the actors, every frame. */
	static Object overlay;
	/** Reading: Images that commitDraw puts over what is painted in the background. */
	static Vector layers = new Vector();
	static int[] fillColors = { 0x0B2139, 0x2E6DB4, 0x8C2A1E, 0x1E6B2E, 0x5A4A12 };
	static int[] borderColors = { 0x235487, 0x9CC3F0, 0xE0806A, 0x8FD49A, 0xE0C060 };
	int index, state, previousState, resumeState, frameX, frameY, frameWidth, frameHeight;
	/** Reading of setMode: 1 = the background has the header bar (badge and title box), 0 = plain. */
	int mode;
	boolean suspended;
	Menu menu;
	Vector actors = new Vector();
	Image[] images = new Image[11];

	void enter() {
		onShow();
	}

	void leave() {
		onHide();
	}

	public void onShow() {
		if (background == null)
			gfx = (background = Image.createImage(176, 205)).getGraphics();
	}

	/** A hidden screen drops its actors. */
	public void onHide() {
		actors.removeAllElements();
	}

	public abstract void tick();

	/** Default: a selection change only marks its source for redraw. */
	public void onSelect(Actor source, int key) {
		source.markDirty();
	}

	void update() {
		tick();
		Object[] a = snapshot();
		for (int i = 0; i < a.length; i++)
			((Actor) a[i]).updateMotion();
	}

	void draw(boolean full) {
		Graphics g = graphics;
		if (background != null)
			g.drawImage(background, 0, 0, 20);
		if (overlay instanceof Image)
			g.drawImage((Image) overlay, 0, 0, 20);
		Object[] a = snapshot();
		for (int i = 0; i < a.length; i++)
			if (((Actor) a[i]).active)
				((Actor) a[i]).step();
	}

	Object[] snapshot() {
		Object[] a = new Object[actors.size()];
		actors.copyInto(a);
		return a;
	}

	/** Reading: state, previousState and resumeState all start again at s. */
	void resetState(int s) {
		state = previousState = resumeState = s;
	}

	void changeScreen(int returnState) {
		state = returnState;
		canvas.requestScreen(3);
	}

	/** Reading: starts an empty scene: no layers, no overlay. */
	void clearScene() {
		layers.removeAllElements();
		overlay = null;
	}

	/** Repaints the background; full also asks the canvas for a full redraw. */
	void redraw(boolean full) {
		drawBackground();
		if (full)
			canvas.fullRedraw = true;
	}

	/** Reading: repaints the background and its layers after another screen drew over it. */
	void restoreScene() {
		drawBackground();
		commitDraw(gfx);
	}

	/** Reading: puts the layers over what g holds and has the result shown in full. */
	void commitDraw(Graphics g) {
		for (int i = 0; i < layers.size(); i++)
			g.drawImage((Image) layers.elementAt(i), 0, 0, 20);
		canvas.fullRedraw = true;
	}

	void drawBackground() {
		paint(gfx, images[5], 0x1E5A28, 0, 0, 176, 205);
		if (mode == 1)
			paint(gfx, images[6], 0x0D2A4F, 0, 0, 176, 24);
	}

	void setMode(int m) {
		mode = m;
	}

	void setFrame(int x, int y, int w, int h) {
		frameX = x;
		frameY = y;
		frameWidth = w;
		frameHeight = h;
	}

	/** The bar between the two clubs, centred on y: a dash between scores, longer before kickoff. */
	void drawScoreBoard(Graphics g, int x, int y, int w) {
		paint(g, images[7], 0xE0B030, x, y - 2, w, 5);
	}

	/** Tiles m over the rectangle, or fills it with color when m is missing. */
	static void paint(Graphics g, Image m, int color, int x, int y, int w, int h) {
		if (m == null) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
			return;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int j = y; j < y + h; j += m.getHeight())
			for (int i = x; i < x + w; i += m.getWidth())
				g.drawImage(m, i, j, 20);
		g.setClip(cx, cy, cw, ch);
	}

	void prepareTacticArea(int y) {
		FramePainter.draw(8, y - 6, 160, 80, null, 0, fillColors[0], borderColors[0], gfx);
		menu = new Menu(this, 0, Team.TACTIC_NAMES, font(7));
		menu.cursor = data.myTeam.tactic;
		menu.setPosition(48, y, 17);
		menu.show();
	}

	/** A 56x64 half pitch, top centre at x, y, own goal at the bottom, one dot per player. */
	void drawTactic(int x, int y, Graphics g) {
		int l = x - 28;
		paint(g, images[9], 0x2E8B3A, l, y, 56, 64);
		g.setColor(0xFFFFFF);
		g.drawRect(l, y, 55, 63);
		g.drawRect(l + 18, y + 56, 19, 7);
		int[][] f = Team.FORMATIONS[data.myTeam.tactic];
		g.setColor(0xFFE040);
		for (int i = 0; i < f.length; i++) {
			int px = x + f[i][1] * 24 / 100, py = y + 58 - f[i][2] * 52 / 100;
			if (images[10] != null)
				g.drawImage(images[10], px, py, 3);
			else
				g.fillRect(px - 2, py - 2, 5, 5);
		}
	}

	void loadImages(int a, int b) {
		for (; a <= b; a++)
			try {
				images[a] = Image.createImage("/img" + a + ".png");
			} catch (Exception e) {
			}
	}

	void unloadImages(int a, int b) {
		for (; a <= b; a++)
			images[a] = null;
	}

	/** Reading: drops every image loadImages holds. */
	void releaseImages() {
		images = new Image[11];
	}

	/** The division's badge sheet: one 16x16 frame per club. */
	void loadPack(String name) throws java.io.IOException {
		Resources.sprites[4] = new Sprite(Image.createImage("/" + name + "_badges.png"), 16, 16);
	}

	/** Reading: starts the sound whose file name contains name. */
	void playMusic(String name) {
		for (int i = 0; MainCanvas.world != null && i < GameWorld.soundFiles.length; i++)
			if (GameWorld.soundFiles[i].indexOf(name) >= 0) {
				MainCanvas.world.play(i, 0);
				return;
			}
	}

	void disposeMenu() {
		if (menu != null) {
			menu.removeFromGroup();
			menu = null;
		}
	}

	/** Fonts 5 cancel key, 6 confirm key, 7 menus. */
	static GameFont font(int n) {
		if (fonts[n] == null) {
			GameFont f = fonts[n] = new GameFont(Font.getFont(0, n == 7 ? 0 : Font.STYLE_BOLD, 8), 18);
			f.color = n == 5 ? 0xFFC0B0 : n == 6 ? 0xC0FFC0 : 0xFFFFFF;
		}
		return fonts[n];
	}

	static String text(int id) {
		return id < strings.length ? strings[id] : "";
	}

	static String format(int id, String v) {
		return fill(text(id), v);
	}

	/** Puts v in place of the first "%s". */
	static String fill(String s, String v) {
		int i = s.indexOf("%s");
		return i < 0 ? s : s.substring(0, i) + v + s.substring(i + 2);
	}

	String loadText(int n) {
		try {
			return readText("/text" + n + ".txt");
		} catch (Exception e) {
			return "";
		}
	}

	static void applyMotion(Motion m) {
		if (m.count > 1 && ++m.timer >= m.delay) {
			m.timer = 0;
			m.frame = (m.frame + 1) % m.count;
		}
	}

	/** Lines of s no wider than width: breaks at '\n', at a space when it can, else between characters. */
	static String[] wrap(String s, GameFont f, int width) {
		Vector v = new Vector();
		int n = s.length(), start = 0;
		do {
			int i = start, space = -1;
			for (char c; i < n && (c = s.charAt(i)) != '\n' && (i == start || f.font.substringWidth(s, start, i - start + 1) <= width); i++)
				if (c == ' ')
					space = i;
			int end = i < n && s.charAt(i) != '\n' && space > start ? space : i;
			v.addElement(s.substring(start, end));
			start = end < n && (s.charAt(end) == '\n' || s.charAt(end) == ' ') ? end + 1 : end;
		} while (start < n);
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	static String[] wrapResource(int id, GameFont f, int width) {
		return wrap(text(id), f, width);
	}
}
