import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainCanvas extends GameCanvas implements Runnable {
	midlet midlet;
	private static int state = 0;
	private Thread gameThread = null;
	static GameWorld world;
	private static int leftKeyTimer = 0, rightKeyTimer = 0;
	public static boolean hashHeld, starHeld, fireHeld, leftHeld, rightHeld, upHeld, downHeld, softLeftHeld, softRightHeld;
	public static boolean zeroHeld, oneHeld, threeHeld, sevenHeld, nineHeld;
	public static boolean repeatUp, repeatDown;
	private static long startTime, nextFrameTime;
	BackgroundJob backgroundJob = null;
	private Thread backgroundThread;
	boolean fullRedraw;

	public MainCanvas(midlet midlet1) {
		super(false);
		activeIndex = -1;

		setFullScreenMode(true);
		this.midlet = midlet1;
		Engine.canvas = this;
	}

	static void resetKeys() {
		sevenHeld = oneHeld = zeroHeld = softRightHeld = softLeftHeld = downHeld = upHeld = leftHeld = rightHeld = threeHeld = nineHeld = fireHeld = starHeld = hashHeld = repeatDown = repeatUp = false;
		leftKeyTimer = rightKeyTimer = 0;
	}

	protected final void keyPressed(int keyCode) {
		// Soft keys arrive as negative codes and return before the digit and game-action mapping.
		if (keyCode == -6) {
			softLeftHeld = true;
			leftKeyTimer = 4;
			return;
		}
		if (keyCode == -7) {
			softRightHeld = true;
			rightKeyTimer = 4;
			return;
		}

		// Diagonal digits set both directions as well as their own flag. The keys 0, * and #
		// return early and never reach the game-action mapping.
		switch (keyCode) {
		case 49: // '1'
			leftHeld = true;
			upHeld = true;
			oneHeld = true;
			break;
		case 51: // '3'
			rightHeld = true;
			upHeld = true;
			threeHeld = true;
			break;
		case 55: // '7'
			leftHeld = true;
			downHeld = true;
			sevenHeld = true;
			break;
		case 57: // '9'
			rightHeld = true;
			downHeld = true;
			nineHeld = true;
			break;
		case 50: // '2'
			upHeld = true;
			break;
		case 52: // '4'
			leftHeld = true;
			break;
		case 54: // '6'
			rightHeld = true;
			break;
		case 56: // '8'
			downHeld = true;
			break;
		case 48: // '0'
			zeroHeld = true;
			return;
		case 42: // '*'
			starHeld = true;
			return;
		case 35: // '#'
			hashHeld = true;
			return;
		}

		// These are the MIDP game-action constants: 8 FIRE, 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT.
		switch (getGameAction(keyCode)) {
		case 8: // '\b'
			fireHeld = true;
			break;
		case 1: // '\001'
			upHeld = true;
			break;
		case 6: // '\006'
			downHeld = true;
			break;
		case 2: // '\002'
			leftHeld = true;
			break;
		case 5: // '\005'
			rightHeld = true;
			break;
		default:
			break;
		}
	}

	protected final void keyRepeated(int keyCode) {
		if (keyCode == -6) {
			leftKeyTimer = 4;
			return;
		}
		if (keyCode == -7) {
			rightKeyTimer = 4;
			return;
		}

		switch (keyCode) {
		case 49: // '1'
			repeatUp = true;
			break;
		case 51: // '3'
			repeatUp = true;
			break;
		case 55: // '7'
			repeatDown = true;
			break;
		case 57: // '9'
			repeatDown = true;
			break;
		case 50: // '2'
			upHeld = true;
			break;
		case 52: // '4'
			leftHeld = true;
			break;
		case 54: // '6'
			rightHeld = true;
			break;
		case 56: // '8'
			downHeld = true;
			break;
		case 48: // '0'
		case 42: // '*'
		case 35: // '#'
			return;
		}

		switch (getGameAction(keyCode)) {
		case 8: // '\b'
			break;
		case 1: // '\001'
			repeatUp = true;
			break;
		case 6: // '\006'
			repeatDown = true;
			break;
		case 2: // '\002'
			break;
		case 5: // '\005'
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

		switch (keyCode) {
		case 49: // '1'
			leftHeld = false;
			upHeld = false;
			repeatUp = false;
			oneHeld = false;
			break;
		case 51: // '3'
			rightHeld = false;
			upHeld = false;
			repeatUp = false;
			threeHeld = false;
			break;
		case 55: // '7'
			leftHeld = false;
			downHeld = false;
			repeatDown = false;
			sevenHeld = false;
			break;
		case 57: // '9'
			rightHeld = false;
			downHeld = false;
			repeatDown = false;
			nineHeld = false;
			break;
		case 50: // '2'
			upHeld = false;
			break;
		case 52: // '4'
			leftHeld = false;
			break;
		case 54: // '6'
			rightHeld = false;
			break;
		case 56: // '8'
			downHeld = false;
			break;
		case 48: // '0'
			zeroHeld = false;
			return;
		case 42: // '*'
			starHeld = false;
			return;
		case 35: // '#'
			hashHeld = false;
			return;
		}

		switch (getGameAction(keyCode)) {
		case 8: // '\b'
			fireHeld = false;
			break;
		case 1: // '\001'
			upHeld = false;
			repeatUp = false;
			break;
		case 6: // '\006'
			downHeld = false;
			repeatDown = false;
			break;
		case 2: // '\002'
			leftHeld = false;
			break;
		case 5: // '\005'
			rightHeld = false;
			break;
		default:
			break;
		}
	}

	/**
	 * State 1 means running. The random generator is seeded with the start time. A failure in
	 * Engine.init is ignored. currentSound -1 means no sound is set.
	 */
	public final void start() {
		state = 1;
		nextFrameTime = startTime = System.currentTimeMillis();
		Engine.random = new Random(startTime);
		try {
			Engine.init();
		} catch (Exception ex) {
		}
		GameWorld gameWorld1;
		world = gameWorld1 = new GameWorld();
		gameWorld1.soundCount = GameWorld.soundFiles.length;
		gameWorld1.players = new Player[gameWorld1.soundCount];
		gameWorld1.volumeControls = new VolumeControl[gameWorld1.soundCount];
		gameWorld1.currentSound = -1;
		gameWorld1.currentLoop = 0;
		gameWorld1.pending.removeAllElements();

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

	/**
	 * The state check makes repeated pause calls do nothing.
	 */
	private void enterPause() {
		if (state == 2)
			return;
		state = 2;
		if (world != null)
			world.stopSound(world.currentSound);
		MainCanvas canvas = this;
		canvas.pauseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Subtraction binds tighter than the shift, so this is (205 - height) / 2. A 14-pixel font
		// gives 95. The message starts at the right edge, x 176.
		canvas.messageY = 205 - canvas.pauseFont.getHeight() >> 1;
		canvas.messageX = 176;
		canvas.messageWidth = canvas.pauseFont.stringWidth(canvas.pauseMessage);
		canvas.paused = true;
	}

	/**
	 * Only a canvas that was not running fetches graphics again and clears keys. The paused flag
	 * stays set, so the pause screen remains until star is pressed.
	 */
	private void exitPause() {
		if (state != 1) {
			setupViewport(getGraphics());
			resetKeys();
			state = 1;
		}
		notifyAll();
	}

	/**
	 * Saves the config screen's settings, ignoring any failure. The loop is stopped and the app
	 * quits whether or not the save worked.
	 */
	public final synchronized void saveSettings() {
		ByteArrayOutputStream bytearrayoutputstream;
		DataOutputStream dataoutputstream;
		ConfigScreen configscreen;
		if (screens != null && (configscreen = (ConfigScreen) screens[2]) != null) {
			bytearrayoutputstream = new ByteArrayOutputStream();
			dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			try {
				configscreen.saveState(dataoutputstream);
				Engine.saveRecord("ch_LFP2009CFG", bytearrayoutputstream.toByteArray());
			} catch (Exception _ex) {
			} finally {
				try {
					bytearrayoutputstream.close();
				} catch (Exception exception) {
				}
				try {
					dataoutputstream.close();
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
		if(backgroundJob == null)
		{
			backgroundJob = new BackgroundJob(50L, 0xFF4381C7);
			backgroundThread = new Thread(backgroundJob);
			backgroundThread.start();
		}
	}
	
	/**
	 * Joining waits for the job thread to finish before its reference is dropped.
	 */
	public final void endLoading()
	{
		if(backgroundJob != null)
		{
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

	/**
	 * Paces frames about 33 ms apart: if 10 ms have passed since the last frame it waits 23 ms,
	 * otherwise it yields. It keeps waiting while the state is not 1, so a paused or hidden canvas
	 * parks the game thread here. wait() gives up the canvas lock, so showNotify can run and wake
	 * it with notifyAll.
	 */
	private void updateFrame() {
		long millis;
		do {
			try {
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
		// A held soft key counts as pressed for at most four frames, and each repeat event renews
		// the count. Releasing the key early zeroes the timer.
		if (rightKeyTimer > 0) {
			if (softRightHeld) {
				if (--rightKeyTimer == 0)
					softRightHeld = false;
			} else {
				rightKeyTimer = 0;
			}
		}
		if (leftKeyTimer > 0) {
			if (softLeftHeld) {
				if (--leftKeyTimer == 0)
					softLeftHeld = false;
			} else {
				leftKeyTimer = 0;
			}
		}
		// While paused, only the star key ends the pause. It clears all keys and restarts the
		// sound that enterPause stopped.
		if (paused) {
			if (starHeld) {
				starHeld = false;
				this.pauseFont = null;
				paused = false;
				resetKeys();
				if (world != null) {
					GameWorld gameWorld1 = world;
					gameWorld1.playSound(gameWorld1.currentSound, gameWorld1.currentLoop);
				}
				fullRedraw = true;
			}
		} else {
			if (world != null) {
				GameWorld gameWorld1 = world;
				// pending holds triples of (start tick, sound, loop)
				for (int i = 0; i < gameWorld1.pending.size();) {
					Integer integer = (Integer) gameWorld1.pending.elementAt(i);
					if (GameWorld.tick >= integer.intValue()) {
						gameWorld1.playSound((Integer) gameWorld1.pending.elementAt(i + 1),
								(Integer) gameWorld1.pending.elementAt(i + 2));
						gameWorld1.pending.removeElementAt(i);
						gameWorld1.pending.removeElementAt(i);
						gameWorld1.pending.removeElementAt(i);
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

	  /**
	   * The layout is computed only on the first call, while screenWidth is still 0. It centres a
	   * 176x205 area: a 240x320 screen gives offsets 32 and 57.
	   */
	  private void setupViewport(Graphics graphics) {
	    Engine.graphics = graphics;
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
	      // Graphics.translate adds to the current offset, so the existing translation is undone
	      // first. A full redraw also paints the borders around the play area black.
	      if (needsTranslate) {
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
	      // While a background job exists, it draws in place of the active screen.
	      if (!paused) {
	    	if(backgroundJob != null)
	    		backgroundJob.draw(fullRedraw);
	    	else {
		        Engine.beginDraw(graphics);
		        boolean flag = fullRedraw;
		        MainCanvas canvas = this;
		        if (canvas.activeScreen != null && !canvas.activeScreen.suspended) {
		          canvas.activeScreen.draw(flag);
		        }
	    	}
	        flushGraphics();
	        fullRedraw = false;
	        return;
	      }
	      Graphics graphics2 = graphics;
	      MainCanvas canvas = this;
	      graphics2.setClip(0, 0, 176, 205);
	      graphics2.setColor(5267584);
	      graphics2.fillRect(0, 0, 176, 205);
	      graphics2.setColor(0);
	      graphics2.drawString(canvas.pauseMessage, canvas.messageX + 2,
	                           canvas.messageY + 2, Graphics.TOP |
	                           Graphics.LEFT);
	      graphics2.setColor(16316664);
	      graphics2.drawString(canvas.pauseMessage, canvas.messageX, canvas.messageY,
	                           Graphics.TOP | Graphics.LEFT);
	      // The message scrolls 2 pixels left per frame and wraps to the right edge once it is
	      // fully off the left side.
	      canvas.messageX -= 2;
	      if (canvas.messageX < -canvas.messageWidth) {
	        canvas.messageX = 176;
	      }
	      flushGraphics();
	    }
	  }

	/**
	 * Any of star, 0, fire or # confirms. All four are cleared so that one press confirms only
	 * once.
	 */
	public static boolean consumeConfirm() {
		if (!starHeld && !zeroHeld && !fireHeld && !hashHeld)
			return false;
		hashHeld = fireHeld = zeroHeld = starHeld = false;
		return true;
	}

	/**
	 * Only the index is recorded here. The switch happens at the top of the next loop pass.
	 */
	public final void requestScreen(int i) {
		requestedIndex = i;
	}

	private int requestedIndex;
	Screen activeScreen;
	private int activeIndex;
	Screen screens[];

	/**
	 * The screen order fixes each index, and saveSettings reads index 2 as the config screen.
	 * activeIndex starts at -1, so screen 0 is entered on the first pass. Any exception ends the
	 * thread.
	 */
	public final void run() {
		try {
			screens = (new Screen[] { new TitleScreen(), new MenuScreen(), new ConfigScreen(), new MatchScreen() });
			for (int i = 0; i < screens.length; i++)
				screens[i].index = i;

			requestedIndex = 0;
			System.currentTimeMillis();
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
