/** A plain pair of ints: a spot on the pitch (x across, y along). */
public final class Point {
	int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
