import java.util.Vector;

/**
 * A sprite sized from its sheet whose drawn frame adds a facing picked from its angle; it joins a
 * draw list only while visible and in view.
 */
public class Projectile extends Sprite {
	public Projectile(int kind, int dx, int dy) {

		super(kind, originX - dx, originY - dy);
		width = sheet.width << 10;
		height = sheet.height << 10;
	}

	public final void onSpawn() {
	}

	public void onCollide() {
	}

	public final void onExpire() {
	}

	public final void addIfVisible(Vector vector) {
		if (!visible || !inView())
			return;
		// picks the facing frame from the current angle
		facing = ((int) (((long) ((angle + angleOffset) + 0x4ec00) << 10) / sectorSize) >> 10) % facingCount;
		if (vector != null)
			vector.addElement(this);
	}

	public final void draw() {
		updateScreenPosition();
		sheet.draw(screenX, screenY, motion.frameIndex() + facing, 0, graphics);
	}
}
