/*
 * Tests that check the game's core rules while it runs in the emulator: big-endian buffers and
 * chunked record stores, key latching, sprite sheet parsing and animation steps, box overlap,
 * UTF-8 string tables, string splitting, pickup scoring, a late leaderboard reply and a trap
 * collision. Tests that touch statics the game thread also uses first take the engine's key lock
 * with holdGame, then wait in awaitHeld until the game thread is blocked on that lock. The test
 * alone then owns that state until its synchronized block ends. Resource-based tests write their
 * input through resource, under an id the game's loaders read.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the game rests on, each group checked where the game code keeps it. */
public class RulesTest extends GameHarness {

	// Holds the game thread at the start of its next update (in swapKeyBuffers, under keyLock), so
	// shared statics (key buffers, StringTable's buffer, SpriteSet's stream, the run's world) are
	// only touched by the test until the lock is released.
	static Object holdGame() throws Exception {
		// keyLock is private to Engine, so it is read by reflection; the caller synchronizes on
		// the returned object, and the game thread then blocks when it next tries to enter it.
		Field f = Engine.class.getDeclaredField("keyLock");
		f.setAccessible(true);
		return f.get(game);
	}

	static void awaitHeld(final Object lock) {
		waitFor("the game thread to wait for the key lock", new Condition() {
			public boolean met() {
				// The thread MXBean reports which monitor the game thread is waiting on; matching
				// its identity hash to the lock's proves the thread is parked, not just somewhere
				// mid-update.
				ThreadInfo t = ManagementFactory.getThreadMXBean().getThreadInfo(Engine.gameThread.getId());
				return t != null && t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
			}
		}, 5000);
	}

	// a resource file next to the test classes, so the game's loaders read it as "/id"
	static int resource(int id, byte[] data) throws Exception {
		// The code source location is the test classes directory, so a file named by the bare id
		// is found by the game's loaders as "/id"; deleteOnExit removes it when the JVM ends.
		File f = new File(new File(RulesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "" + id);
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return id;
	}

	static Particle box(int x, int y, int w, int h) {
		Particle p = new Particle();
		p.x = x;
		p.y = y;
		p.width = w;
		p.height = h;
		return p;
	}

	static void runStarted() {
		startRun(false);
		waitFor("the run", new Condition() {
			public boolean met() {
				return GameScreen.state == 7 && GameScreen.promptIndex >= GameScreen.promptCount;
			}
		}, 5000);
	}

	@Test
	public void bigEndianBuffersAndRecordStoreChunks() throws Exception {
		Engine.writeBuffer = new byte[16];
		Engine.writePos = 0;
		// Big-endian: 0x12B4D6F8 goes out as 12 B4 D6 F8, and -2 as FF FF FF FE.
		Engine.writeInt(0x12B4D6F8);
		Engine.writeInt(-2);
		// The expected bytes show a two-byte length (0, 2) and then one byte per char, so 'é' is
		// stored as the single byte 0xE9 rather than in UTF-8; 4 + 4 + 4 = 12 bytes in all.
		Engine.writeString("Z\u00e9");
		assertArrayEquals(new byte[] { 0x12, (byte) 0xB4, (byte) 0xD6, (byte) 0xF8, -1, -1, -1, -2, 0, 2, 'Z', (byte) 0xe9 }, java.util.Arrays.copyOf(Engine.writeBuffer, 12));
		Engine.readBuffer = Engine.writeBuffer;
		Engine.readPos = 0;
		assertEquals(0x12B4D6F8, Engine.readInt());
		assertEquals(-2, Engine.readInt());
		assertEquals("Z\u00e9", Engine.readString());
		assertEquals(12, Engine.readPos);
		Engine.writeBuffer = Engine.readBuffer = null;

		byte[] big = new byte[10000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		// 10000 bytes fill 3 records: two full records of 4096 bytes (8192) leave 1808 for the
		// third, as checked on the next lines.
		assertTrue(Engine.saveRecordStore(77, big));
		RecordStore rs = RecordStore.openRecordStore("77", false);
		assertEquals(3, rs.getNumRecords());
		assertEquals(1808, rs.getRecordSize(3));
		rs.closeRecordStore();
		assertArrayEquals(big, Engine.loadRecordStore(77));
		// a save replaces the whole store
		assertTrue(Engine.saveRecordStore(77, new byte[] { 1, 2 }));
		assertArrayEquals(new byte[] { 1, 2 }, Engine.loadRecordStore(77));
		// Saving null leaves a store that loads back as null.
		assertTrue(Engine.saveRecordStore(77, null));
		assertNull(Engine.loadRecordStore(77));
	}

	@Test
	public void keyPressLastsOneSwapAndFlushDropsIt() throws Exception {
		toMenu();
		// isKeyPressed takes the slot, not the device code, which is why asking with 54 is false.
		final byte six = 22; // slot of device code 54, the 6 key, which the menu ignores
		Object lock = holdGame();
		synchronized (lock) {
			awaitHeld(lock);
			game.clearKeyStates();
			// Press and release both land before any swap: the press is still latched and shows
			// after one swap, then is gone after the next.
			game.keyPressed(54);
			game.keyReleased(54);
			assertFalse(game.isKeyPressed(six));
			game.swapKeyBuffers();
			assertTrue(game.isKeyPressed(six));
			assertFalse(game.isKeyPressed((byte) 54));
			game.swapKeyBuffers();
			assertFalse(game.isKeyPressed(six));
			// held: down frame after frame until flushed, and still up after the next swap
			game.keyPressed(54);
			game.swapKeyBuffers();
			game.swapKeyBuffers();
			assertTrue(game.isKeyPressed(six));
			game.clearKeyStates();
			assertFalse(game.isKeyPressed(six));
			game.swapKeyBuffers();
			assertFalse(game.isKeyPressed(six));
			// a new press after the flush counts at once, even with no release seen
			game.keyPressed(54);
			game.swapKeyBuffers();
			assertTrue(game.isKeyPressed(six));
			game.keyReleased(54);
			game.clearKeyStates();
		}
	}

	@Test
	public void spriteSetsFramesAndAnimationSteps() throws Exception {
		toMenu();
		// 2 animations (3 steps looping, 2 steps once), one composite frame with one
		// piece and one box of kind 2 on top, durations 80 and 160
		byte[] sheet = { 0, 0, 2, 3, 2, -1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 12, 0, 4, 0, -3, 2, 0, 0, 0, 1, 1, 0, 0, 0,
				0, 1, -4, -16, 16, 16, 0x22, 0, 2, 80, (byte) 160 };
		Object lock = holdGame();
		synchronized (lock) {
			awaitHeld(lock);
			// The game's own player sheet and its data: 28 part offsets and 31 frames.
			SpriteSet player = Resources.loadSheet(10240);
			player.load(Resources.loadBytes(10241));
			assertEquals(28, player.partOffsets.length);
			assertEquals(31, player.frames.length);
			// frame 1 is the second run picture: its piece comes from the second colour band
			Image img = Image.createImage(40, 80);
			player.paintFrame(img.getGraphics(), 1, 20, 76, 0);
			int[] rgb = new int[2];
			img.getRGB(rgb, 0, 1, 20, 40, 1, 1);
			img.getRGB(rgb, 1, 1, 5, 40, 1, 1);
			assertEquals(0x466EF0, rgb[0] & 0xFFFFFF);
			assertEquals(0xFFFFFF, rgb[1] & 0xFFFFFF);

			// The hand-built sheet from above, written as resource 65001 and read back through the
			// game's loader.
			SpriteSet s = SpriteSet.load(resource(65001, sheet));
			Particle[] p = Particle.ensureCapacity(null, 2);
			// collectParts returns the count of boxes it filled; -1 asks for all layers here, and
			// the one box keeps its offsets, size, kind 2 and layer 4.
			assertEquals(1, s.collectParts(0, 0, p, -1));
			assertEquals("-4 -16 16 16 2 4", p[0].x + " " + p[0].y + " " + p[0].width + " " + p[0].height + " " + p[0].kind + " " + p[0].layer);

			Animation a = new Animation(s);
			a.setAnim(0);
			StringBuffer seen = new StringBuffer();
			for (int i = 0; i < 5; i++) {
				assertTrue(a.update(80));
				seen.append(a.getFrameIndex() + ":" + a.x + "," + a.y + " ");
			}
			// step 1 lasts 160; the loop keeps the distance covered and goes on from it
			assertEquals("1:5,-3 1:5,-3 2:12,2 0:12,2 1:17,-1 ", seen.toString());
			// Animation 1 plays once; update returns true while it still advances and false once
			// it ends, leaving the last frame (1) and its offset (x 4).
			a.setAnim(1);
			a.x = 0;
			assertTrue(a.update(80));
			assertFalse(a.update(80));
			assertFalse(a.update(80));
			assertEquals(1, a.getFrameIndex());
			assertEquals(4, a.x);
		}
	}

	@Test
	public void boxesOverlapOnlyPastTouchingEdges() {
		Particle a = box(0, 0, 10, 10);
		// The box spans x 0-9, so a box starting at 10 only touches its edge and does not overlap.
		assertFalse(a.intersects(10, 0, 5, 5));
		assertFalse(a.intersects(0, 10, 5, 5));
		// Its right edge ends at x 0, touching the left side of a: no overlap.
		assertFalse(a.intersects(box(-5, -5, 5, 20)));
		assertTrue(a.intersects(9, 9, 5, 5));
		assertTrue(a.intersects(box(-5, 3, 20, 2)));
	}

	@Test
	public void stringTablesDecodeUtf8() throws Exception {
		toMenu();
		String[] texts = { "Coins: 5", "\u00e9\u20ac\u00fc", "", "na\u00efve caf\u00e9!" };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The table format: a short count, then for each string a short byte length and its UTF-8
		// bytes.
		out.writeShort(texts.length);
		for (int i = 0; i < texts.length; i++) {
			byte[] b = texts[i].getBytes("UTF-8");
			out.writeShort(b.length);
			out.write(b);
		}
		Object lock = holdGame();
		synchronized (lock) {
			awaitHeld(lock);
			StringTable t = new StringTable(resource(65002, bytes.toByteArray()));
			// Reading back to front checks that get(i) finds each string without relying on
			// sequential reads.
			for (int i = texts.length - 1; i >= 0; i--) {
				assertEquals(texts[i], t.get(i));
			}
			// The game's table 1051 holds 69 strings, so 68 is the last index and 69 throws.
			StringTable strings = new StringTable(1051);
			assertTrue(strings.get(42).indexOf('#') > 0);
			assertEquals("Leaderboard", strings.get(68));
			try {
				strings.get(69);
				fail("1051 has 69 strings");
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	@Test
	public void splitAndSplitRecords() {
		// Two spaces in a row keep an empty field between them, but a trailing separator adds no
		// empty field (third case).
		assertArrayEquals(new String[] { "a=1", "b", "", "c" }, GameScreen.split("a=1 b  c", " "));
		assertArrayEquals(new String[] { "abc" }, GameScreen.split("abc", " "));
		assertArrayEquals(new String[] { "a", "b" }, GameScreen.split("a b ", " "));
		int row = GameScreen.playerRow;
		// splitRecords trims the spaces around each field and also sets the static playerRow,
		// which is put back afterwards.
		String[] parts = GameScreen.splitRecords(" 1 ~ Ann~10 ~player~2~Bo~7", '~');
		assertArrayEquals(new String[] { "1", "Ann", "10", "player", "2", "Bo", "7" }, parts);
		assertEquals(2, GameScreen.playerRow);
		GameScreen.playerRow = row;
	}

	@Test
	public void pickupCellsPayOnceAndTheGridLeavesOffScreen() throws Exception {
		runStarted();
		// The run is paused before the lock is taken, so the grid built below is the only thing
		// the test moves.
		press(SOFT_RIGHT);
		waitForState(14, 3000);
		Object lock = holdGame();
		synchronized (lock) {
			awaitHeld(lock);
			int coins = GameScreen.coins;
			byte speed = GameScreen.speed;
			GameScreen.coins = 0;
			GameScreen.speed = 0;
			GameScreen.doubleValueActive = false;
			Pickup grid = new Pickup(3); // one row of 13 cells from (240, 330), 18 px apart
			Particle[] hit = { box(grid.originX + 1, grid.originY + 1, 2, 2) };
			// The hit box lies inside the first cell: it pays 1 coin and the cell goes inactive,
			// so the second update pays nothing.
			grid.update(80, hit);
			assertEquals(1, GameScreen.coins);
			assertFalse(grid.active[0]);
			grid.update(80, hit);
			assertEquals(1, GameScreen.coins);
			GameScreen.doubleValueActive = true;
			// 18 px on is the next cell; with double value active it pays 2, making 3.
			hit[0].x += 18;
			grid.update(80, hit);
			assertEquals(3, GameScreen.coins);
			GameScreen.doubleValueActive = false;
			// a cell's box is its coin's (12x12) 5 px wider and 10 px taller: 19 px below its top pays
			hit[0].x += 18;
			hit[0].y += 18;
			grid.update(80, hit);
			assertEquals(4, GameScreen.coins);

			GameScreen.speed = 1;
			// -18 * 13 - 17 = -251: with speed 1 the grid is still listed after one update and
			// removed after the next.
			grid.originX = -18 * 13 - 17;
			GameScreen.pickups.addElement(grid);
			grid.update(80, new Particle[0]);
			assertTrue(GameScreen.pickups.contains(grid));
			grid.update(80, new Particle[0]);
			assertFalse(GameScreen.pickups.contains(grid));
			GameScreen.coins = coins;
			GameScreen.speed = speed;
			GameScreen.pendingTip = false;
		}
		toMenu();
	}

	@Test
	public void aLeaderboardReplyAfterBackLeavesTheScreenAsItIs() throws Exception {
		toMenu();
		game.leaderboard = null;
		// Port 0 takes any free port on the loopback address, with a backlog of 1, so the test
		// itself plays the server.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		game.fetchLeaderboard("http://localhost:" + server.getLocalPort() + "/lb.php");
		Socket peer = server.accept();
		pause(300);
		InputStream in = peer.getInputStream();
		// Drains the request the game has sent, so the reply is only written once the request is
		// in.
		in.read(new byte[in.available()]);
		// back in the loading screen bumps requestId; the menu is shown before the reply comes
		GameScreen.requestId++;
		peer.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n1~x~Ann~10~y".getBytes());
		peer.close();
		server.close();
		// The stale reply is still read and stored, but the screen stays in the menu, state 4.
		waitFor("the reply read", () -> game.leaderboard != null, 5000);
		pause(300);
		assertEquals(4, GameScreen.state);
	}

	@Test
	public void trapBoxStopsTheRunnerOnIt() {
		runStarted();
		// Debug code 0 and no invincibility let the collision take effect.
		game.debugCode = 0;
		GameScreen.invincible = false;
		// A kind-2 obstacle 10 px ahead of the runner; action 8, death cause 1, speed 0 and the
		// runner's x at the trap's x show it stopped on it.
		final Obstacle trap = new Obstacle(PlayerCharacter.screenX + 10, (byte) 2, game.obstacleSheet);
		game.obstacles.addElement(trap);
		waitFor("the trap", new Condition() {
			public boolean met() {
				PlayerCharacter p = GameScreen.player;
				return p != null && p.action == 8;
			}
		}, 3000);
		assertEquals(1, GameScreen.deathCause);
		assertEquals(0, GameScreen.speed);
		assertEquals(trap.x, PlayerCharacter.screenX);
		toMenu();
	}
}
