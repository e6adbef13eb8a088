/** A frame cycle: count frames, each shown delay passes (Screen.applyMotion advances it). */
public class Motion {
	int frame, count, delay, timer;

	int frameIndex() {
		return frame;
	}
}
