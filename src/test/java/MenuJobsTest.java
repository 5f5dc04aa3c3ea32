import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class MenuJobsTest extends GameHarness {

	@Test
	public void startShowsLogosSoundPromptTitleThenMenu() {
		// the harness's launch answered No to sound and pressed FIRE on the title
		assertFalse(GameScreen.soundOn);
		assertEquals("0, 1, 2, 3, 4", states.toString().substring(1, 14));
	}

	@Test
	public void menuWheelMovesByKeysAndTapsAndOpens() throws Exception {
		toMenu();
		while (GameScreen.selectedOption != 0) {
			turn(UP, 0, 0);
		}
		turn(UP, 0, 0);
		assertEquals("UP wraps from the first option to the last", 7, GameScreen.selectedOption);
		turn(DOWN, 0, 0);
		assertEquals("DOWN wraps back to the first", 0, GameScreen.selectedOption);
		turn(DOWN, 0, 0);
		press(FIRE);
		waitForState(15, 3000);
		toMenu();
		turn(0, 120, 300);
		assertEquals("zone 6 acts as DOWN", 2, GameScreen.selectedOption);
		turn(0, 120, 80);
		assertEquals("zone 1 acts as UP", 1, GameScreen.selectedOption);
		// after a move up the highlighted band is y 170-210
		tap(120, 190);
		waitForState(15, 3000);
		toMenu();
		turn(DOWN, 0, 0);
		// after a move down it is y 210-250
		tap(120, 230);
		waitForState(28, 3000);
		toMenu();
		turn(UP, 0, 0);
		press(SOFT_LEFT);
		waitForState(15, 3000);
		assertDrawn();
		toMenu();
		assertDrawn();
	}

	@Test
	public void statsShowSavedHighScoreLongestRunAndCoins() throws Exception {
		int[] old = { GameScreen.highScore, GameScreen.longestDistance, GameScreen.totalCoinsCollected };
		try {
			toMenu();
			GameScreen.highScore = 31337;
			GameScreen.longestDistance = 4711;
			GameScreen.totalCoinsCollected = 2024;
			openMenuOption(3);
			waitForState(31, 3000);
			waitShows("smallFont", "31337", 120, 170);
			waitShows("smallFont", "4711 m", 120, 210);
			waitShows("smallFont", "2024", 120, 250);
			assertDrawn();
			toMenu();
		} finally {
			GameScreen.highScore = old[0];
			GameScreen.longestDistance = old[1];
			GameScreen.totalCoinsCollected = old[2];
		}
	}

	@Test
	public void soundFromMenuAndPauseMenuMusicFollows() throws Exception {
		try {
			toMenu();
			GameScreen.soundOn = false;
			openMenuOption(4);
			waitFor("sound on and its click", playing(1), 3000);
			assertEquals(4, GameScreen.state);
			press(SOFT_LEFT);
			waitSound(false);
			press(SOFT_LEFT);
			waitSound(true);
			startRun(false);
			waitFor("the run's music", playing(-1), 5000);
			pauseRun();
			assertEquals("pausing stops the music", Player.CLOSED, MusicPlayer.player.getState());
			press(DOWN);
			press(SOFT_LEFT);
			waitSound(false);
			waitShows("largeFont", "Sound Off", 120, 204);
			Player stopped = MusicPlayer.player;
			press(UP);
			press(SOFT_LEFT);
			waitForState(7, 3000);
			pause(300);
			assertSame("resumed without music", stopped, MusicPlayer.player);
			pauseRun();
			press(DOWN);
			press(SOFT_LEFT);
			waitSound(true);
			waitShows("largeFont", "Sound On", 120, 204);
			press(UP);
			press(SOFT_LEFT);
			waitForState(7, 3000);
			waitFor("the music again", playing(-1), 3000);
		} finally {
			toMenu();
			GameScreen.soundOn = false;
		}
	}

	@Test
	public void aboutShowsTheJadVersion() throws Exception {
		String version = null;
		BufferedReader jad = new BufferedReader(new FileReader("target/runner.jad"));
		for (String line; (line = jad.readLine()) != null;) {
			if (line.startsWith("MIDlet-Version:")) {
				version = line.substring(15).trim();
			}
		}
		jad.close();
		assertNotNull(version);
		openMenuOption(5);
		waitForState(12, 3000);
		String text = waitLaidOut(version);
		assertEquals("the '#' is replaced: " + text, -1, text.indexOf('#'));
		assertDrawn();
		toMenu();
	}

	@Test
	public void helpScrollsToThePrivacyLinkAndFireRequestsIt() throws Exception {
		final StringBuffer requests = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				synchronized (requests) {
					requests.append(text).append('\n');
				}
			}
		});
		openMenuOption(6);
		waitForState(11, 3000);
		// DOWN held scrolls the text
		hold(DOWN, "more than 45 lines scrolled", new Condition() {
			public boolean met() {
				return GameScreen.scrollY > 45;
			}
		}, 10000);
		// the link's "Tap" (below the text box, which the body text shows through)
		waitShows("largeFont", "Tap", 120, 255);
		assertDrawn();
		// on to the last line, one body line a step also with the link shown
		hold(DOWN, "the last line", new Condition() {
			public boolean met() {
				return GameScreen.lineCount == GameScreen.visibleLines + GameScreen.scrollY;
			}
		}, 20000);
		int lineHeight = ((TextLayout) field(GameScreen.class, game, "textLayout")).getLineHeight();
		assertEquals(143 - GameScreen.scrollY * lineHeight, GameScreen.textY);
		press(FIRE);
		// MicroEmulator answers platformRequest with false, so the game goes on, and reports the URL
		waitFor("the platform request", new Condition() {
			public boolean met() {
				synchronized (requests) {
					return requests.toString().indexOf("URL: http://www.publisher.example/privacy-mobile") >= 0;
				}
			}
		}, 3000);
		assertEquals(11, GameScreen.state);
		toMenu();
	}

	@Test
	public void moreGamesShowsItsText() throws Exception {
		openMenuOption(1);
		waitForState(15, 3000);
		waitLaidOut(((StringTable) field(GameScreen.class, game, "strings")).get(47));
		waitShows("largeFont", ((StringTable) field(GameScreen.class, game, "strings")).get(38), 120, 90);
		assertDrawn();
		toMenu();
	}

	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception {
		openMenuOption(7);
		waitForState(13, 3000);
		waitIdle();
		press(SOFT_RIGHT);
		waitForState(4, 3000);
		byte[] record = Engine.loadRecordStore(0);
		final int coins = GameScreen.totalCoins + 4242;
		final Object midlet = game.midlet;
		try {
			openMenuOption(7);
			waitForState(13, 3000);
			waitIdle();
			assertDrawn();
			GameScreen.totalCoins = coins;
			assertTrue(savedCoins() != coins);
			press(SOFT_LEFT);
			waitFor("the MIDlet to end", new Condition() {
				public boolean met() {
					return Engine.gameThread == null && MIDletBridge.getCurrentMIDlet() != midlet;
				}
			}, 5000);
			assertEquals("saved on exit", coins, savedCoins());
		} finally {
			if (Engine.gameThread == null) {
				relaunch();
			}
			toMenu();
			Engine.saveRecordStore(0, record);
			game.accessSaveBlock(0);
		}
	}

	@Test
	public void wideCanvasShowsOnlyTheNotice() throws Exception {
		toMenu();
		int option = GameScreen.selectedOption;
		resize(320, 240);
		try {
			waitFor("unsupported mode", new Condition() {
				public boolean met() {
					return GameScreen.unsupportedMode;
				}
			}, 3000);
			waitShows("largeFont", "The game does not support", 160, 100);
			waitShows("largeFont", "this mode.", 160, 120);
			int[] rgb = screen(0, 0, 320, 240);
			int bottom = 120 + ((TextFont) field(GameScreen.class, game, "largeFont")).systemFont.getHeight();
			for (int i = 0; i < rgb.length; i++) {
				assertTrue("black above and below the notice", rgb[i] == 0 || i / 320 >= 100 && i / 320 < bottom);
			}
			press(DOWN);
			assertEquals("the menu does not run", option, GameScreen.selectedOption);
		} finally {
			resize(240, 400);
		}
		waitFor("the normal mode", new Condition() {
			public boolean met() {
				return !GameScreen.unsupportedMode;
			}
		}, 3000);
		assertEquals(4, GameScreen.state);
		assertDrawn();
	}

	// a key press (or a tap where key is 0), then the wheel at rest
	static void turn(int key, int x, int y) {
		if (key != 0) {
			press(key);
		} else {
			tap(x, y);
		}
		waitFor("the wheel to stop", new Condition() {
			public boolean met() {
				return game.menuScrollRemaining == 0;
			}
		}, 3000);
	}

	// the first back key in a run may still answer the tutorial question
	static void pauseRun() {
		long end = System.currentTimeMillis() + 5000;
		while (GameScreen.state != 14) {
			assertTrue("paused from state " + GameScreen.state, GameScreen.state == 7 && System.currentTimeMillis() < end);
			press(SOFT_RIGHT);
		}
	}

	static void waitSound(final boolean on) {
		waitFor("sound " + (on ? "on" : "off"), new Condition() {
			public boolean met() {
				return GameScreen.soundOn == on;
			}
		}, 3000);
	}

	static void waitIdle() {
		waitFor("the slide-in", new Condition() {
			public boolean met() {
				return !game.transitioning;
			}
		}, 3000);
	}

	// the last player the game made has started, with this loop count (-1 music, 1 the click);
	// without a sound device MicroEmulator's MIDI player prints the failure and still reports STARTED
	static Condition playing(final int loops) {
		return new Condition() {
			public boolean met() {
				Player p = MusicPlayer.player;
				try {
					return p != null && p.getState() == Player.STARTED
							&& ((Integer) field(p.getClass(), p, "iLoopCount")).intValue() == loops;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	static int savedCoins() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("0", false);
		byte[] save = rs.getRecord(1);
		rs.closeRecordStore();
		// totalCoins is the second int of the save
		return save[4] << 24 | (save[5] & 0xFF) << 16 | (save[6] & 0xFF) << 8 | (save[7] & 0xFF);
	}

	// starts the MIDlet again in the same emulator, as its launcher does; a phone would start a new
	// VM, so the statics that steer the start are set back as a new VM has them first
	static void relaunch() throws Exception {
		GameScreen.state = 0;
		Field f = Engine.class.getDeclaredField("screenWidth");
		f.setAccessible(true);
		f.setInt(null, 0);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the game restarted", new Condition() {
			public boolean met() {
				return Engine.instance != null && Engine.instance != game && Engine.gameThread != null;
			}
		}, 10000);
		game = (GameScreen) Engine.instance;
	}

	static void resize(int w, int h) {
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, w, h));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	static Object field(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// waits until the text the screen lays out contains s, and returns that text
	static String waitLaidOut(final String s) throws Exception {
		final Object layout = field(GameScreen.class, game, "textLayout");
		final String[] text = new String[1];
		waitFor("a text with " + s, new Condition() {
			public boolean met() {
				try {
					text[0] = (String) field(TextLayout.class, layout, "text");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return text[0] != null && text[0].indexOf(s) >= 0;
			}
		}, 3000);
		return text[0];
	}

	// waits until the screen shows the line as the game's font draws it, centred on cx, top at y
	// (compared down to the baseline)
	static void waitShows(String font, final String line, final int cx, final int y) throws Exception {
		final TextFont f = (TextFont) field(GameScreen.class, game, font);
		final int w = f.stringWidth(line) + 8;
		final int h = f.systemFont.getBaselinePosition();
		waitFor("'" + line + "' on the screen", new Condition() {
			public boolean met() {
				int[] screen = screen(cx - w / 2, y, w, h);
				Image ref = Image.createImage(w, h);
				Graphics g = ref.getGraphics();
				g.setColor(screen[0]);
				g.fillRect(0, 0, w, h);
				f.drawString(g, line, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
				int[] rgb = new int[w * h];
				((BufferedImage) ((J2SEMutableImage) ref).getImage()).getRGB(0, 0, w, h, rgb, 0, w);
				for (int i = 0; i < rgb.length; i++) {
					if ((rgb[i] & 0xFFFFFF) != screen[i]) {
						return false;
					}
				}
				return true;
			}
		}, 3000);
	}

	// part of the canvas's off-screen buffer, 0xRRGGBB, read straight from its AWT image
	static int[] screen(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		try {
			Image buffer = (Image) field(GameCanvas.class, game, "offscreenBuffer");
			((BufferedImage) ((J2SEMutableImage) buffer).getImage()).getRGB(x, y, w, h, rgb, 0, w);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	// render's catch writes "Exception" in black at 100,100 (left, top); these screens have no black there
	static void assertDrawn() {
		Font f = Font.getDefaultFont();
		pause(200);
		int[] rgb = screen(100, 100, f.stringWidth("Exception"), f.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			assertTrue("\"Exception\" drawn in state " + GameScreen.state, rgb[i] != 0);
		}
	}
}
