import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts BarfiMIDlet once per test JVM in MicroEmulator's Headless app on a 240x400 screen (the
 * record store in memory, the JAD's attributes for getAppProperty), and drives the running game
 * by keys and taps sent to its canvas.
 */
public abstract class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static GameScreen game;
	// every GameScreen.state seen since launch, in order
	static final Vector states = new Vector();

	interface Condition {
		boolean met();
	}

	@BeforeClass
	public static void launch() throws Exception {
		if (game != null) {
			return;
		}
		Thread watcher = new Thread() {
			public void run() {
				int last = -1;
				while (true) {
					if (GameScreen.state != last) {
						last = GameScreen.state;
						states.addElement(new Integer(last));
					}
					pause(5);
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "400",
				"--rms", "memory", "--propertiesjad", "target/runner.jad", "BarfiMIDlet" });
		waitFor("the game canvas", new Condition() {
			public boolean met() {
				return Engine.instance != null;
			}
		}, 10000);
		game = (GameScreen) Engine.instance;
		// the start as a user goes through it: the logos, "No" to sound, FIRE on the title
		toMenu();
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	static void waitFor(String what, Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + GameScreen.state + ")");
			}
			pause(10);
		}
	}

	static void waitForState(final int s, long ms) {
		waitFor("state " + s, new Condition() {
			public boolean met() {
				return GameScreen.state == s;
			}
		}, ms);
	}

	// a key held for two frames, then released
	static void press(int keyCode) {
		game.keyPressed(keyCode);
		pause(170);
		game.keyReleased(keyCode);
		pause(100);
	}

	// a key held until c is met
	static void hold(int keyCode, String what, Condition c, long ms) {
		game.keyPressed(keyCode);
		try {
			waitFor(what, c, ms);
		} finally {
			game.keyReleased(keyCode);
		}
	}

	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		pause(170);
		game.pointerReleased(x, y);
		pause(100);
	}

	// back to the main menu the way a user gets there: past the logos, sound off, then back keys
	static void toMenu() {
		long end = System.currentTimeMillis() + 30000;
		while (GameScreen.state != 4) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("menu not reached from state " + GameScreen.state);
			}
			int s = GameScreen.state;
			if (s == 0 || s == 1 || s == 25) {
				pause(50);
			} else if (s == 3) {
				press(FIRE);
			} else {
				press(SOFT_RIGHT);
			}
		}
		waitFor("the menu at rest", new Condition() {
			public boolean met() {
				return game.menuScrollRemaining == 0;
			}
		}, 3000);
	}

	// turns the wheel to the option and opens it
	static void openMenuOption(int option) {
		toMenu();
		while (GameScreen.selectedOption != option) {
			press(DOWN);
			waitFor("the wheel to stop", new Condition() {
				public boolean met() {
					return game.menuScrollRemaining == 0;
				}
			}, 3000);
		}
		press(SOFT_LEFT);
	}

	// Play, the intro, the loading, then the tutorial question answered
	static void startRun(boolean tutorial) {
		openMenuOption(0);
		waitForState(6, 3000);
		press(SOFT_LEFT);
		waitForState(7, 20000);
		press(tutorial ? SOFT_LEFT : SOFT_RIGHT);
	}

	// the colour of one pixel of the canvas's off-screen buffer
	static int pixel(int x, int y) throws Exception {
		Field f = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		int[] rgb = new int[1];
		((Image) f.get(game)).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
