import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runs the MIDP game loop on its own thread. Key callbacks set static held and repeat flags that
 * screens poll, and run() switches to any requested screen, steps the active one and then calls
 * updateFrame. updateFrame paces frames to about 33 ms, draws through renderFrame, expires
 * soft-key presses and fires queued sounds. Pausing sets state 2 and paused; resuming restores
 * state 1 and wakes the waiting loop, but paused stays on until star is pressed. Drawing is
 * letterboxed into a centred 176 by 205 area.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	midlet midlet;
	/**
	 * Set to 1 when running, 2 when paused and 0 once saveSettings quits; updateFrame blocks while
	 * it is not 1.
	 */
	private static int state = 0;
	private Thread gameThread = null;
	static GameWorld world;
	/**
	 * A soft-key press stays held for at most 4 frames, and key repeats refresh the count, so a
	 * press registers even when the release arrives quickly.
	 */
	private static int softLeftTimer = 0, softRightTimer = 0;
	public static boolean hashHeld, starHeld, fireHeld, leftHeld, rightHeld, upHeld, downHeld, softLeftHeld, softRightHeld;
	public static boolean zeroHeld, oneHeld, threeHeld, sevenHeld, nineHeld;
	public static boolean repeatUp, repeatDown;
	private static long startTime, nextFrameTime;
	BackgroundJob backgroundJob = null;
	private Thread backgroundThread;
	boolean fullRedraw;

	public MainCanvas(midlet midlet) {
		super(false);
		// A value no screen has, so the first pass of run() always enters screen 0.
		activeIndex = -1;

		setFullScreenMode(true);
		this.midlet = midlet;
		Engine.canvas = this;
	}

	static void resetKeys() {
		sevenHeld = oneHeld = zeroHeld = softRightHeld = softLeftHeld = downHeld = upHeld = leftHeld = rightHeld = threeHeld = nineHeld = fireHeld = starHeld = hashHeld = repeatDown = repeatUp = false;
		softLeftTimer = softRightTimer = 0;
	}

	protected final void keyPressed(int keyCode) {
		// Codes -6 and -7 are taken as the left and right soft keys and never reach the
		// game-action mapping.
		if (keyCode == -6) {
			softLeftHeld = true;
			softLeftTimer = 4;
			return;
		}
		if (keyCode == -7) {
			softRightHeld = true;
			softRightTimer = 4;
			return;
		}

		switch (keyCode) {
		// Keys 1, 3, 7 and 9 act as diagonals, setting two direction flags plus their own flag.
		case KEY_NUM1:
			leftHeld = true;
			upHeld = true;
			oneHeld = true;
			break;
		case KEY_NUM3:
			rightHeld = true;
			upHeld = true;
			threeHeld = true;
			break;
		case KEY_NUM7:
			leftHeld = true;
			downHeld = true;
			sevenHeld = true;
			break;
		case KEY_NUM9:
			rightHeld = true;
			downHeld = true;
			nineHeld = true;
			break;
		case KEY_NUM2:
			upHeld = true;
			break;
		case KEY_NUM4:
			leftHeld = true;
			break;
		case KEY_NUM6:
			rightHeld = true;
			break;
		case KEY_NUM8:
			downHeld = true;
			break;
		// Keys 0, star and pound return early; the other keys fall through to getGameAction, so a
		// device-mapped FIRE or direction is also caught.
		case KEY_NUM0:
			zeroHeld = true;
			return;
		case KEY_STAR:
			starHeld = true;
			return;
		case KEY_POUND:
			hashHeld = true;
			return;
		}

		switch (getGameAction(keyCode)) {
		case FIRE:
			fireHeld = true;
			break;
		case UP:
			upHeld = true;
			break;
		case DOWN:
			downHeld = true;
			break;
		case LEFT:
			leftHeld = true;
			break;
		case RIGHT:
			rightHeld = true;
			break;
		default:
			break;
		}
	}

	protected final void keyRepeated(int keyCode) {
		if (keyCode == -6) {
			softLeftTimer = 4;
			return;
		}
		if (keyCode == -7) {
			softRightTimer = 4;
			return;
		}

		// Repeats of the diagonals set only the vertical repeat flags, while keys 2, 4, 6 and 8
		// reassert their held flags.
		switch (keyCode) {
		case KEY_NUM1:
			repeatUp = true;
			break;
		case KEY_NUM3:
			repeatUp = true;
			break;
		case KEY_NUM7:
			repeatDown = true;
			break;
		case KEY_NUM9:
			repeatDown = true;
			break;
		case KEY_NUM2:
			upHeld = true;
			break;
		case KEY_NUM4:
			leftHeld = true;
			break;
		case KEY_NUM6:
			rightHeld = true;
			break;
		case KEY_NUM8:
			downHeld = true;
			break;
		case KEY_NUM0:
		case KEY_STAR:
		case KEY_POUND:
			return;
		}

		switch (getGameAction(keyCode)) {
		case FIRE:
			break;
		case UP:
			repeatUp = true;
			break;
		case DOWN:
			repeatDown = true;
			break;
		case LEFT:
			break;
		case RIGHT:
			break;
		}
	}

	protected final void keyReleased(int keyCode) {
		if (keyCode == -6) {
			softLeftHeld = false;
			return;
		}
		if (keyCode == -7) {
			softRightHeld = false;
			return;
		}

		// Releasing a diagonal clears both of its directions and its repeat flag, even if another
		// key still holds one of them.
		switch (keyCode) {
		case KEY_NUM1:
			leftHeld = false;
			upHeld = false;
			repeatUp = false;
			oneHeld = false;
			break;
		case KEY_NUM3:
			rightHeld = false;
			upHeld = false;
			repeatUp = false;
			threeHeld = false;
			break;
		case KEY_NUM7:
			leftHeld = false;
			downHeld = false;
			repeatDown = false;
			sevenHeld = false;
			break;
		case KEY_NUM9:
			rightHeld = false;
			downHeld = false;
			repeatDown = false;
			nineHeld = false;
			break;
		case KEY_NUM2:
			upHeld = false;
			break;
		case KEY_NUM4:
			leftHeld = false;
			break;
		case KEY_NUM6:
			rightHeld = false;
			break;
		case KEY_NUM8:
			downHeld = false;
			break;
		case KEY_NUM0:
			zeroHeld = false;
			return;
		case KEY_STAR:
			starHeld = false;
			return;
		case KEY_POUND:
			hashHeld = false;
			return;
		}

		switch (getGameAction(keyCode)) {
		case FIRE:
			fireHeld = false;
			break;
		case UP:
			upHeld = false;
			repeatUp = false;
			break;
		case DOWN:
			downHeld = false;
			repeatDown = false;
			break;
		case LEFT:
			leftHeld = false;
			break;
		case RIGHT:
			rightHeld = false;
			break;
		default:
			break;
		}
	}

	public final void start() {
		state = 1;
		// The engine's random source is seeded from the start time, and any failure in Engine.init
		// is ignored.
		nextFrameTime = startTime = System.currentTimeMillis();
		Engine.random = new Random(startTime);
		try {
			Engine.init();
		} catch (Exception ex) {
		}
		world = new GameWorld();
		// The player and volume arrays get one slot per sound file; currentSound -1 means no sound
		// is playing yet.
		world.soundCount = GameWorld.soundFiles.length;
		world.players = new Player[world.soundCount];
		world.volumeControls = new VolumeControl[world.soundCount];
		world.currentSound = -1;
		world.currentLoop = 0;
		world.pending.removeAllElements();

		fullRedraw = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final synchronized void hideNotify() {
		enterPause();
	}

	public final synchronized void showNotify() {
		exitPause();
	}

	public final synchronized void pauseGame() {
		enterPause();
	}

	public final synchronized void resumeGame() {
		exitPause();
	}

	private String pauseMessage = "游戏暂停， 按*键返回";
	private int messageY;
	private int messageX;
	private int messageWidth;
	private boolean paused;
	private Font pauseFont;

	private void enterPause() {
		// Entering pause again while already paused does nothing, so the sound is stopped only
		// once.
		if (state == 2)
			return;
		state = 2;
		if (world != null)
			world.stopSound(world.currentSound);
		pauseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Subtraction binds tighter than the shift, so this centres the text vertically in the
		// 205-high area; a 16-pixel font gives 94. messageX starts at the right edge for
		// scrolling.
		messageY = 205 - pauseFont.getHeight() >> 1;
		messageX = 176;
		messageWidth = pauseFont.stringWidth(pauseMessage);
		paused = true;
	}

	private void exitPause() {
		// Always notifies, so a game thread blocked in updateFrame's wait wakes and sees state 1;
		// paused is left for the star key to clear.
		if (state != 1) {
			setupViewport(getGraphics());
			resetKeys();
			state = 1;
		}
		notifyAll();
	}

	public final synchronized void saveSettings() {
		ByteArrayOutputStream bytes;
		DataOutputStream out;
		ConfigScreen configScreen;
		// screens[2] is the ConfigScreen set up in run(). Save errors are ignored, and the state
		// still drops to 0 and the engine quits either way.
		if (screens != null && (configScreen = (ConfigScreen) screens[2]) != null) {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			try {
				configScreen.saveState(out);
				Engine.saveRecord("ch_LFP2009CFG", bytes.toByteArray());
			} catch (Exception ex) {
			} finally {
				try {
					bytes.close();
				} catch (Exception exception) {
				}
				try {
					out.close();
				} catch (Exception exception) {
				}
			}
		}
		state = 0;
		gameThread = null;
		Engine.quit();
	}
	
	public final void beginLoading()
	{
		// Only one loading job runs at a time; while it exists, renderFrame draws it instead of
		// the active screen.
		if(backgroundJob == null)
		{
			backgroundJob = new BackgroundJob(50L, 0xFF4381C7);
			backgroundThread = new Thread(backgroundJob);
			backgroundThread.start();
		}
	}
	
	public final void endLoading()
	{
		if(backgroundJob != null)
		{
			// The field is cleared before the join, so renderFrame goes back to drawing the screen
			// while the job thread finishes.
			backgroundJob.stop();
			backgroundJob = null;
			try
			{
				backgroundThread.join();
			} catch(Exception e)
			{}
			backgroundThread = null;
		}
	}

	private void updateFrame() {
		long millis;
		do {
			try {
				// Waits whatever is left of 33 ms since the previous frame's stamp, so update time
				// counts toward the frame. Example: stamp 1000, now 1010, so it waits 23 ms. The
				// loop keeps waiting while paused by state.
				if ((millis = nextFrameTime - System.currentTimeMillis() + 33L) > 0L)
					synchronized (this) {
						wait(millis);
					}
				else
					Thread.yield();
			} catch (Exception ex) {
			}
			nextFrameTime = System.currentTimeMillis();
		} while (state != 1);
		renderFrame();
		// A soft key already released has its timer zeroed; one still held is forced off when its
		// count reaches zero.
		if (softRightTimer > 0) {
			if (softRightHeld) {
				if (--softRightTimer == 0)
					softRightHeld = false;
			} else {
				softRightTimer = 0;
			}
		}
		if (softLeftTimer > 0) {
			if (softLeftHeld) {
				if (--softLeftTimer == 0)
					softLeftHeld = false;
			} else {
				softLeftTimer = 0;
			}
		}
		// Only star leaves pause; keys are cleared so the press does not leak into the screen, and
		// the current sound restarts with its loop setting.
		if (paused) {
			if (starHeld) {
				starHeld = false;
				this.pauseFont = null;
				paused = false;
				resetKeys();
				if (world != null) {
					world.playSound(world.currentSound, world.currentLoop);
				}
				fullRedraw = true;
			}
		} else {
			if (world != null) {
				// pending holds triples of (start tick, sound, loop)
				for (int i = 0; i < world.pending.size();) {
					Integer integer = (Integer) world.pending.elementAt(i);
					if (GameWorld.tick >= integer.intValue()) {
						world.playSound((Integer) world.pending.elementAt(i + 1),
								(Integer) world.pending.elementAt(i + 2));
						// A due entry is removed three times at the same index without advancing
						// i, so the next triple slides into place and is checked next.
						world.pending.removeElementAt(i);
						world.pending.removeElementAt(i);
						world.pending.removeElementAt(i);
					} else {
						i += 3;
					}
				}

			}
		}
	}

	  private int screenWidth;
	  private int screenHeight;
	  private int offsetX;
	  private int offsetY;
	  private int clipRight;
	  private int clipBottom;
	  private boolean needsTranslate;

	  private void setupViewport(Graphics graphics) {
	    Engine.graphics = graphics;
	    // Computed once, with zero width as the not-yet-done marker. Example: a 240 by 320 screen
	    // gives offsets 32 and 57, clipRight 208 and clipBottom 262.
	    if (screenWidth == 0) {
	      screenWidth = getWidth();
	      screenHeight = getHeight();
	      offsetX = (screenWidth - 176) >> 1;
	      offsetY = (screenHeight - 205) >> 1;
	      clipRight = offsetX + 176;
	      clipBottom = offsetY + 205;
	      needsTranslate = (offsetX != 0) || (offsetY != 0);
	    }
	  }

	  /**
	   * paint puts the off-screen buffer on screen (flushGraphics comes here on this host) and
	   * requests a full redraw. The actual drawing happens in renderFrame on the game thread.
	   */
	  public final synchronized void paint(Graphics graphics) {
	    super.paint(graphics);
	    fullRedraw = true;
	  }

	  public final void renderFrame() {
	    if (isShown()) {
	      if (Engine.graphics == null) {
	        setupViewport(getGraphics());
	      }
	      Graphics graphics = Engine.graphics;
	      if (needsTranslate) {
	        // On a full redraw the translation is reset to the origin and the four black borders
	        // around the area are painted; otherwise the translation is simply reset to the
	        // offset, because translate adds to the existing value.
	        if (fullRedraw) {
	          graphics.translate(-graphics.getTranslateX(), -graphics.
	                             getTranslateY());
	          graphics.setClip(0, 0, screenWidth, screenHeight);
	          graphics.setColor(0);
	          graphics.fillRect(0, 0, screenWidth, offsetY);
	          graphics.fillRect(0, clipBottom, screenWidth, screenHeight - clipBottom);
	          graphics.fillRect(0, offsetY, offsetX, 205);
	          graphics.fillRect(clipRight, offsetY, screenWidth - clipRight, 205);
	          graphics.translate(offsetX, offsetY);
	        }
	        else {
	          graphics.translate( -graphics.getTranslateX() + offsetX,
	                             -graphics.getTranslateY() + offsetY);
	        }
	      }
	      if (!paused) {
	    	if(backgroundJob != null)
	    		backgroundJob.draw(fullRedraw);
	    	else {
		        Engine.beginDraw(graphics);
		        if (activeScreen != null && !activeScreen.suspended) {
		          activeScreen.draw(fullRedraw);
		        }
	    	}
	        flushGraphics();
	        fullRedraw = false;
	        return;
	      }
	      // The pause view draws the message twice, with a black copy 2 pixels down and right as a
	      // shadow. It scrolls left 2 pixels per frame and wraps back to 176 once it is fully off
	      // the left edge.
	      graphics.setClip(0, 0, 176, 205);
	      graphics.setColor(0x506080);
	      graphics.fillRect(0, 0, 176, 205);
	      graphics.setColor(0);
	      graphics.drawString(pauseMessage, messageX + 2,
	                           messageY + 2, Graphics.TOP |
	                           Graphics.LEFT);
	      graphics.setColor(0xF8F8F8);
	      graphics.drawString(pauseMessage, messageX, messageY,
	                           Graphics.TOP | Graphics.LEFT);
	      messageX -= 2;
	      if (messageX < -messageWidth) {
	        messageX = 176;
	      }
	      flushGraphics();
	    }
	  }

	/**
	 * Star, 0, fire and pound all count as confirm; clearing all four means one press is consumed
	 * only once.
	 */
	public static boolean consumeConfirm() {
		if (!starHeld && !zeroHeld && !fireHeld && !hashHeld)
			return false;
		hashHeld = fireHeld = zeroHeld = starHeld = false;
		return true;
	}

	/**
	 * Takes effect on the next pass of run(), which calls leave on the old screen before enter on
	 * the new one.
	 */
	public final void requestScreen(int index) {
		requestedIndex = index;
	}

	private int requestedIndex;
	Screen activeScreen;
	private int activeIndex;
	Screen screens[];

	public final void run() {
		try {
			// These array positions are the indices passed to requestScreen; any exception in the
			// loop ends the game thread.
			screens = new Screen[] { new TitleScreen(), new MenuScreen(), new ConfigScreen(), new MatchScreen() };
			for (int i = 0; i < screens.length; i++)
				screens[i].index = i;

			requestedIndex = 0;
			do {
				if (paused) {
					updateFrame();
					continue;
				}
				if (requestedIndex != activeIndex) {
					if (activeScreen != null)
						activeScreen.leave();
					activeIndex = requestedIndex;
					activeScreen = screens[activeIndex];
					activeScreen.enter();
					fullRedraw = true;
				}
				// A suspended screen skips its update, but frames are still paced and drawn.
				if (!activeScreen.suspended)
					activeScreen.update();
				updateFrame();
				Engine.endFrame();
			} while (true);
		} catch (Exception exception) {
			return;
		}
	}
}
