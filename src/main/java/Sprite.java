import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Either a sheet (an image of frames in a row, width/height in pixels) or a world object drawn
 * from a sheet (position X, Z and size in world units << 10; 32 units a pixel). The view is
 * centred on (originX, originY).
 */
public class Sprite extends Actor {
	static int originX, originY;
	Image image;
	Sprite sheet;
	boolean visible = true;
	int kind, width, height, X, Z, angle, angleOffset, sectorSize, facingCount, facing, screenX, screenY;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(null, 0);
		this.image = image;
		width = frameWidth;
		height = frameHeight;
	}

	/** A world object at (x, z) drawn from the sheet Resources.sprites[kind]. */
	public Sprite(int kind, int x, int z) {
		super(null, 0);
		this.kind = kind;
		sheet = (Sprite) Resources.sprites[kind];
		width = sheet.width << 10;
		height = sheet.height << 10;
		X = x;
		Z = z;
	}

	/** Draws frame `frame` of this sheet with its top-left at (x >> 10, y >> 10); flags is the transform. */
	public void draw(int x, int y, int frame, int flags, Graphics g) {
		int columns = image.getWidth() / width;
		g.drawRegion(image, frame % columns * width, frame / columns * height, width, height, flags, x >> 10, y >> 10, 20);
	}

	/** +Z is up the screen. */
	void updateScreenPosition() {
		screenX = (X - originX >> 5) + (88 << 10) - (width >> 1);
		screenY = (102 << 10) - (Z - originY >> 5) - (height >> 1);
	}

	boolean inView() {
		updateScreenPosition();
		return screenX > -width && screenX < 176 << 10 && screenY > -height && screenY < 205 << 10;
	}

	/** Draws the world object at its place. */
	public void step() {
		updateScreenPosition();
		sheet.draw(screenX, screenY, motion.frameIndex() + facing, 0, graphics);
	}

	public int getKind() {
		return kind;
	}
}
