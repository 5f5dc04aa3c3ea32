import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Power-ups and bonus pickups in a run, the store and the saved progress. Each test puts the saved
 * progress and the debug code back as they were.
 */
public class PowerStoreJobsTest extends KeptProgressHarness {
	// the ints at the front of the saved record, as the next launch reads them
	static int[] savedInts() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Engine.loadRecordStore(0)));
		int[] v = new int[16];
		for (int i = 0; i < v.length; i++) {
			v[i] = in.readInt();
		}
		return v;
	}

	// a run with no collisions and no new spawns, once the pickups already placed have gone by
	static void quietRun() {
		startRun(false);
		waitFor("the run", () -> GameScreen.state == 7 && GameScreen.promptIndex >= GameScreen.promptCount, 5000);
		game.debugCode = 1;
		game.spawnTimer = -30000;
		waitFor("no train", () -> !game.trainActive, 15000);
		game.spawnTimer = -30000;
		waitFor("no pickups", () -> GameScreen.pickups.isEmpty(), 10000);
	}

	// the cooldown over (a frame to let a counting step finish), the speed ladder at its start
	static void ready() {
		GameScreen.powerUsed = false;
		pause(100);
		GameScreen.powerCooldown = 0;
		GameScreen.speedDistance = 0;
	}

	// starts a power by its key, or by a tap on its HUD icon when key is 0
	static void start(int key, int iconX, String stock, final int action, int from, int to) throws Exception {
		Field f = GameScreen.class.getField(stock);
		int n = f.getInt(null);
		GameScreen.speed = (byte) from;
		if (key != 0) {
			press(key);
		} else {
			tap(iconX, 25);
		}
		waitFor(stock + " power", () -> GameScreen.player.action == action, 2000);
		assertEquals(stock, to, GameScreen.speed);
		assertEquals(from, GameScreen.savedSpeed);
		assertEquals(n - 1, f.getInt(null));
		assertTrue(GameScreen.powerUsed);
	}

	// runs the power's clock to 2 s before its time: still on; at its time: back at the saved speed, blinking
	static void end(int action, int time, final int endAction, final int speed) {
		assertEquals(0, GameScreen.powerCooldown);
		GameScreen.powerTime = (short) (time - 2);
		pause(300);
		assertEquals(action, GameScreen.player.action);
		waitFor("the power's end", () -> GameScreen.player.action == endAction && GameScreen.invincible, 8000);
		assertEquals(speed, GameScreen.speed);
	}

	// a control key held until the player takes the action it gives
	static void control(int key, final int action) {
		game.keyPressed(key);
		waitFor("action " + action, () -> GameScreen.player.action == action, 2000);
		game.keyReleased(key);
	}

	static void running() {
		waitFor("running", () -> GameScreen.player.action == 0 || GameScreen.player.action == 17, 5000);
	}

	@Test
	public void boughtPowersByKeyAndIconRunTheirTimeAndCoolDown() throws Exception {
		GameScreen.maskLevel = 1;
		GameScreen.skatesLevel = 2;
		GameScreen.gliderLevel = 3;
		GameScreen.bikeLevel = 4;
		quietRun();
		PlayerCharacter p = GameScreen.player;
		assertEquals(GameData.MASK_TIMES[1], p.maskTime);
		assertEquals(GameData.SKATES_TIMES[2], p.skatesTime);
		assertEquals(GameData.GLIDER_TIMES[3], p.gliderTime);
		assertEquals(GameData.BIKE_TIMES[4], p.bikeTime);
		GameScreen.maskStock = GameScreen.skatesStock = GameScreen.gliderStock = GameScreen.bikeStock = 2;
		ready();

		// 9: the mask at 19; its clock counts seconds from -1
		running();
		start(57, 0, "maskStock", 11, 11, 19);
		waitFor("the power clock", () -> GameScreen.powerTime >= 1, 3000);
		end(11, p.maskTime, 0, 11);
		// the cooldown locks the powers until it ends, and the blink is short
		press(51);
		assertEquals(2, GameScreen.skatesStock);
		assertTrue(GameScreen.player.action == 0 || GameScreen.player.action == 17);
		waitFor("the cooldown counting", () -> GameScreen.powerCooldown >= 40, 2000);
		GameScreen.powerCooldown = 290;
		waitFor("the cooldown's end", () -> !GameScreen.powerUsed, 3000);
		waitFor("the blink's end", () -> !GameScreen.invincible, 5000);
		ready();

		// 3: skates three steps up, skate jump and slide
		running();
		start(51, 0, "skatesStock", 18, 12, 15);
		control(UP, 19);
		waitFor("back on skates", () -> GameScreen.player.action == 18, 3000);
		control(DOWN, 20);
		waitFor("back on skates", () -> GameScreen.player.action == 18, 3000);
		end(18, p.skatesTime, 0, 12);
		ready();

		// 7: the glider two steps up, takes off, climbs and descends, lands in a slide
		running();
		start(55, 0, "gliderStock", 12, 13, 15);
		waitFor("the glide", () -> GameScreen.player.action == 13, 5000);
		int h = PlayerCharacter.jumpHeight;
		press(UP);
		assertTrue(PlayerCharacter.jumpHeight > h);
		h = PlayerCharacter.jumpHeight;
		press(DOWN);
		assertTrue(PlayerCharacter.jumpHeight < h);
		end(13, p.gliderTime, 2, 13);
		ready();

		// 1 from idle: the bike at 25, bike jump
		running();
		game.idleCounter = 500;
		waitFor("idle", () -> GameScreen.player.action == 17, 3000);
		start(49, 0, "bikeStock", 9, 14, 25);
		control(UP, 10);
		waitFor("back on the bike", () -> GameScreen.player.action == 9, 3000);
		end(9, p.bikeTime, 0, 14);

		// the HUD icons (zones 25, 19, 17, 23) start the same powers
		int[][] icons = { { 217, 11 }, { 137, 18 }, { 97, 9 } };
		String[] stocks = { "maskStock", "skatesStock", "bikeStock" };
		int[] to = { 19, 13, 25 };
		for (int i = 0; i < icons.length; i++) {
			ready();
			running();
			start(0, icons[i][0], stocks[i], icons[i][1], 10, to[i]);
			GameScreen.powerTime = 30;
			running();
		}
		ready();
		running();
		start(0, 177, "gliderStock", 12, 10, 12);
	}

	// the bonus pickup of a subtype, met by a jump
	static Pickup takeBonus(int subtype) {
		Pickup p;
		do {
			p = new Pickup(5);
		} while (p.subtype != subtype);
		running();
		game.keyPressed(UP);
		waitFor("a jump", () -> GameScreen.player.action == 1, 2000);
		p.originX = PlayerCharacter.screenX + 6 * GameScreen.speed;
		GameScreen.pickups.addElement(p);
		game.keyReleased(UP);
		final Pickup q = p;
		waitFor("the bonus taken", () -> !q.active[0], 3000);
		return p;
	}

	@Test
	public void bonusPickupsMagnetDoubleValueContinueAndCoins() throws Exception {
		GameScreen.magnetLevel = 1;
		GameScreen.doubleValueLevel = 2;
		quietRun();

		// 1: the magnet pulls coins toward the player for its level's time
		takeBonus(1);
		assertTrue(GameScreen.magnetActive);
		assertEquals(5, GameScreen.pickupFxAnim.getSequence());
		assertEquals(GameData.MAGNET_TIMES[1], GameScreen.magnetDuration);
		final Pickup row = new Pickup(3);
		GameScreen.pickups.addElement(row);
		waitFor("coins pulled", () -> row.offsetX[0] < 0 && row.offsetY[0] != 0, 3000);
		// in a glide (13) a coin below the target, 55 px above the player, rises to it and stays
		Object lock = RulesTest.holdGame();
		synchronized (lock) {
			RulesTest.awaitHeld(lock);
			byte action = GameScreen.player.action;
			GameScreen.player.action = 13;
			Pickup low = new Pickup(3);
			low.originX = 100;
			low.originY = 390;
			Graphics g = Image.createImage(240, 400).getGraphics();
			int target = PlayerCharacter.screenY - PlayerCharacter.offsetY - PlayerCharacter.height * GameScreen.sin(PlayerCharacter.jumpAngle) / 10000 - 55;
			for (int i = 0; i < 20; i++) {
				low.paint(g);
				if (i >= 5) {
					assertEquals("paint " + i, target, low.originY + low.offsetY[0]);
				}
			}
			GameScreen.player.action = action;
		}
		waitFor("the magnet's clock", () -> GameScreen.magnetElapsed >= 1, 3000);
		GameScreen.magnetElapsed = GameScreen.magnetDuration - 1;
		waitFor("the magnet's end", () -> !GameScreen.magnetActive, 3000);
		waitFor("no pickups", () -> GameScreen.pickups.isEmpty(), 10000);

		// 2: double value pays 2 a coin for its level's time
		takeBonus(2);
		assertTrue(GameScreen.doubleValueActive);
		assertEquals(6, GameScreen.pickupFxAnim.getSequence());
		assertEquals(GameData.DOUBLE_VALUE_TIMES[2], GameScreen.doubleValueDuration);
		int coins = GameScreen.coins;
		final Pickup row2 = new Pickup(3);
		GameScreen.pickups.addElement(row2);
		waitFor("the coins passed", () -> !GameScreen.pickups.contains(row2), 10000);
		int taken = 0;
		for (int i = 0; i < row2.active.length; i++) {
			taken += row2.active[i] ? 0 : 1;
		}
		assertTrue(taken > 0);
		assertEquals(2 * taken, GameScreen.coins - coins);
		waitFor("the double value's clock", () -> GameScreen.doubleValueElapsed >= 1, 3000);
		GameScreen.doubleValueElapsed = GameScreen.doubleValueDuration - 1;
		waitFor("the double value's end", () -> !GameScreen.doubleValueActive, 3000);

		// 3: one more continue
		int continues = GameScreen.continues;
		takeBonus(3);
		assertEquals(continues + 1, GameScreen.continues);
		assertEquals(10, GameScreen.pickupFxAnim.getSequence());

		// 4: 50 coins, the popup where the pickup was taken
		coins = GameScreen.coins;
		GameScreen.pickupFxX = GameScreen.pickupFxY = -1;
		Pickup p = takeBonus(4);
		assertEquals(coins + 50, GameScreen.coins);
		assertEquals(11, GameScreen.pickupFxAnim.getSequence());
		assertEquals(p.originY, GameScreen.pickupFxY);
		assertTrue(GameScreen.pickupFxX >= p.originX && GameScreen.pickupFxX < 100);
	}

	static void openStore(int option) {
		openMenuOption(2);
		waitFor("the store", () -> GameScreen.state == 28 && !game.transitioning, 5000);
		if (option == 1) {
			press(DOWN);
		}
		press(SOFT_LEFT);
		waitForState(option == 0 ? 23 : 27, 3000);
	}

	// a purchase or upgrade is on the screen and in the store at once
	static void buyOrUpgrade(int coins) throws Exception {
		press(SOFT_LEFT);
		assertEquals(coins, GameScreen.totalCoins);
		assertEquals(coins, savedInts()[1]);
	}

	@Test
	public void buyPowerUpsWhileTheCoinsLastAndSave() throws Exception {
		GameScreen.totalCoins = 2000 + 800 + 1000 + 999;
		int[] stock = { GameScreen.maskStock, GameScreen.skatesStock, GameScreen.gliderStock, GameScreen.bikeStock };
		openStore(0);
		buyOrUpgrade(2799);
		press(LEFT);
		assertEquals(3, GameScreen.selectedOption);
		buyOrUpgrade(1999);
		press(LEFT);
		buyOrUpgrade(999);
		// skates cost 1000: refused
		press(LEFT);
		assertEquals(1, GameScreen.selectedOption);
		buyOrUpgrade(999);
		press(RIGHT);
		assertEquals(2, GameScreen.selectedOption);
		int[] now = { GameScreen.maskStock, GameScreen.skatesStock, GameScreen.gliderStock, GameScreen.bikeStock };
		assertArrayEquals(new int[] { stock[0] + 1, stock[1], stock[2] + 1, stock[3] + 1 }, now);
		int[] saved = savedInts();
		assertArrayEquals(new int[] { now[2], now[1], now[3], now[0] }, new int[] { saved[2], saved[3], saved[4], saved[5] });
	}

	@Test
	public void upgradeBelowLevelFiveWhenTheCoinsSufficeAndSave() throws Exception {
		GameScreen.maskLevel = 5;
		GameScreen.skatesLevel = 1;
		GameScreen.doubleValueLevel = 4;
		int left = GameData.DOUBLE_VALUE_UPGRADE_COSTS[4] - 1;
		GameScreen.totalCoins = GameData.SKATES_UPGRADE_COSTS[1] + left;
		assertTrue(GameScreen.totalCoins >= GameData.MASK_UPGRADE_COSTS[5]);
		openStore(1);
		// the mask is at level 5: refused
		press(SOFT_LEFT);
		assertEquals(5, GameScreen.maskLevel);
		press(DOWN);
		assertEquals(1, GameScreen.selectedOption);
		buyOrUpgrade(left);
		assertEquals(2, GameScreen.skatesLevel);
		assertEquals(2, savedInts()[10]);
		// up past the top to double value, one coin short: refused
		press(UP);
		press(UP);
		assertEquals(5, GameScreen.selectedOption);
		press(SOFT_LEFT);
		assertEquals(4, GameScreen.doubleValueLevel);
		assertEquals(left, GameScreen.totalCoins);
	}

	@Test
	public void saveIsReadBackAndAFirstLaunchStartsFromZeros() throws Exception {
		GameScreen.highScore = 1001;
		GameScreen.totalCoins = 1802;
		GameScreen.gliderStock = 3;
		GameScreen.skatesStock = 4;
		GameScreen.bikeStock = 5;
		GameScreen.maskStock = 6;
		GameScreen.longestDistance = 1007;
		GameScreen.totalDistance = 1008;
		GameScreen.totalCoinsCollected = 1009;
		GameScreen.maskLevel = 1;
		GameScreen.skatesLevel = 2;
		GameScreen.gliderLevel = 3;
		GameScreen.magnetLevel = 4;
		GameScreen.doubleValueLevel = 5;
		GameScreen.bikeLevel = 0;
		GameScreen.continues = 7;
		game.deviceId = "device-1";
		// a purchase is a save point: a bike for 800
		openStore(0);
		press(LEFT);
		press(SOFT_LEFT);
		assertEquals(1002, GameScreen.totalCoins);
		toMenu();
		// the next launch reads the store into cleared fields
		GameScreen.highScore = GameScreen.totalCoins = GameScreen.gliderStock = GameScreen.skatesStock = 0;
		GameScreen.bikeStock = GameScreen.maskStock = GameScreen.longestDistance = GameScreen.totalDistance = 0;
		GameScreen.totalCoinsCollected = GameScreen.maskLevel = GameScreen.skatesLevel = GameScreen.gliderLevel = 0;
		GameScreen.magnetLevel = GameScreen.doubleValueLevel = GameScreen.continues = 0;
		game.deviceId = null;
		game.accessSaveBlock(0);
		assertArrayEquals(new int[] { 1001, 1002, 3, 4, 6, 6, 1007, 1008, 1009, 1, 2, 3, 4, 5, 0, 7 },
				new int[] { GameScreen.highScore, GameScreen.totalCoins, GameScreen.gliderStock, GameScreen.skatesStock,
						GameScreen.bikeStock, GameScreen.maskStock, GameScreen.longestDistance, GameScreen.totalDistance,
						GameScreen.totalCoinsCollected, GameScreen.maskLevel, GameScreen.skatesLevel, GameScreen.gliderLevel,
						GameScreen.magnetLevel, GameScreen.doubleValueLevel, GameScreen.bikeLevel, GameScreen.continues });
		assertEquals("device-1", game.deviceId);
		// a first launch: no store, every field from zero, a device id, and a store written
		RecordStore.deleteRecordStore("0");
		game.deviceId = null;
		game.accessSaveBlock(0);
		assertArrayEquals(new int[16], savedInts());
		assertNotNull(game.deviceId);
	}
}
