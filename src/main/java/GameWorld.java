import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound manager: one player per sound file, made on first use. Where the phone has no audio
 * line the player fails to start; that failure is caught and the game goes on silent.
 */
public final class GameWorld extends Engine {
	/** 0 title, 1 menus, 2 season end. */
	static String[] soundFiles = { "/title.mid", "/bg.mid", "/end.mid" };
	int soundCount;
	Player[] players;
	VolumeControl[] volumeControls;
	int currentSound;
	int currentLoop;
	/** Triples of start tick, sound and loop, played by MainCanvas when due. */
	Vector pending = new Vector();
	/** Sound on. */
	boolean active = true;
	int volume = 60;

	public void toggle() {
		active = !active;
		if (active)
			playSound(currentSound, currentLoop);
		else
			stopSound(currentSound);
	}

	public void setVolume(int level) {
		volume = level;
		for (int i = 0; i < soundCount; i++)
			if (volumeControls[i] != null)
				volumeControls[i].setLevel(level);
	}

	/** Queues a sound for the next frame; loop 0 repeats it until stopped. */
	public void play(int sound, int loop) {
		pending.addElement(new Integer(tick));
		pending.addElement(new Integer(sound));
		pending.addElement(new Integer(loop));
	}

	public void playSound(int sound, int loop) {
		if (sound < 0)
			return;
		currentSound = sound;
		currentLoop = loop;
		if (!active)
			return;
		try {
			if (players[sound] == null) {
				Player player = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[sound]), "audio/midi");
				player.realize();
				players[sound] = player;
				volumeControls[sound] = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControls[sound] != null)
					volumeControls[sound].setLevel(volume);
			}
			players[sound].setLoopCount(loop == 0 ? -1 : loop);
			players[sound].start();
		} catch (Exception e) {
		}
	}

	public void stopSound(int sound) {
		try {
			if (sound >= 0 && players[sound] != null)
				players[sound].stop();
		} catch (Exception e) {
		}
	}

	/** Stops every sound and forgets the current one and the queue. */
	public void stop() {
		pending.removeAllElements();
		for (int i = 0; i < soundCount; i++)
			stopSound(i);
		currentSound = -1;
	}
}
