import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * A run and how it ends. Set-ups run on the game thread in a Hook, a Pickup that updateObstacles
 * updates once per frame after the drawing, before anything moves or collides.
 */
public class RunJobsTest extends KeptProgressHarness {
	static final int KEY_2 = 50, KEY_5 = 53, KEY_8 = 56;
	static class Hook extends Pickup {
		final Condition step;
		volatile boolean done;

		Hook(Condition step) {
			super(-1);
			this.step = step;
		}

		public void update(int delta, Particle[] boxes) {
			if (!done && step.met()) {
				done = true;
				GameScreen.pickups.removeElement(this);
			}
		}
	}

	// runs step on the game thread once per frame of the running world until it returns true
	static void onFrames(String what, Condition step, long ms) {
		final Hook hook = new Hook(step);
		GameScreen.pickups.addElement(hook);
		waitFor(what, () -> hook.done, ms);
	}

	// runs r once on the game thread
	static void set(final Runnable r) {
		onFrames("a set-up", () -> {
			r.run();
			return true;
		}, 3000);
	}

	// (in a hook) removes every obstacle and coin
	static void clearRoad() {
		game.obstacles.removeAllElements();
		for (int i = GameScreen.pickups.size() - 1; i >= 0; i--) {
			if (!(GameScreen.pickups.elementAt(i) instanceof Hook)) {
				GameScreen.pickups.removeElementAt(i);
			}
		}
	}

	// one obstacle on a clear road, the next spawn 40 frames away
	static Obstacle placeAlone(final int type, final int x) {
		final Obstacle[] o = new Obstacle[1];
		onFrames("obstacle " + type, () -> {
			clearRoad();
			game.spawnTimer = 0;
			o[0] = new Obstacle(x, (byte) type, game.obstacleSheet);
			game.obstacles.addElement(o[0]);
			return true;
		}, 3000);
		return o[0];
	}

	// presses key in the frame in which when is first met (the next frame reads it), releases it after
	static void pressWhen(final Condition when, final int key) {
		final boolean[] down = { false };
		onFrames("key " + key, () -> {
			if (down[0]) {
				game.keyReleased(key);
				return true;
			}
			down[0] = when.met();
			if (down[0]) {
				game.keyPressed(key);
			}
			return false;
		}, 10000);
	}

	// x and boostTimer (below 200 the chaser closes in, from 200 it drops back); no spawn for 40 frames
	static void chaser(final int x, final int boost) {
		set(() -> {
			GameScreen.chaserX = x;
			GameScreen.boostTimer = boost;
			game.spawnTimer = 0;
		});
	}

	static void startNormalRun() {
		startRun(false);
		waitFor("the run", () -> GameScreen.state == 7 && GameScreen.promptIndex >= GameScreen.promptCount, 5000);
	}

	// the player's action, -1 once the run is over
	static int action() {
		PlayerCharacter p = GameScreen.player;
		return p == null ? -1 : p.action;
	}

	static boolean running() {
		return action() == 0 || action() == 17;
	}

	@Test
	public void runScrollsSpeedsUpJumpsSlidesCollectsCoinsAndSpawnsFromTheSpeedTable() {
		startNormalRun();
		assertFalse(GameScreen.tutorialMode); // the tutorial answered No
		game.debugCode = 1; // no stray obstacle ends this run
		final int ground = game.groundOffset, d = GameScreen.distance;
		waitFor("the world to scroll", () -> GameScreen.distance >= d + 100 && game.groundOffset != ground, 3000);
		// at speed 10, a spawn every frame: from SPAWNS_10, never the same type twice in a row
		final StringBuffer types = new StringBuffer();
		final boolean[] cleared = { false };
		onFrames("spawns", () -> {
			for (int i = 0; cleared[0] && i < game.obstacles.size(); i++) {
				types.append((char) ((Obstacle) game.obstacles.elementAt(i)).type);
			}
			cleared[0] = true;
			game.obstacles.removeAllElements();
			game.spawnTimer = GameScreen.spawnInterval;
			return types.length() >= 12;
		}, 10000);
		for (int i = 0; i < types.length(); i++) {
			assertTrue("type " + (int) types.charAt(i), new String(GameData.SPAWNS_10).indexOf(types.charAt(i)) >= 0);
			assertTrue(i == 0 || types.charAt(i) != types.charAt(i - 1));
		}
		set(() -> GameScreen.speedDistance = 5950);
		waitFor("speed 11", () -> GameScreen.speed == 11, 3000);
		int[] keys = { UP, KEY_2, DOWN, KEY_8 }, actions = { 1, 1, 2, 2 };
		for (int i = 0; i < keys.length; i++) {
			waitFor("running", () -> running(), 3000);
			press(keys[i]);
			assertEquals("action after key " + keys[i], actions[i], action());
		}
		set(() -> {
			GameScreen.coins = 0;
			GameScreen.pickups.addElement(new Pickup(3));
		});
		waitFor("coins", () -> GameScreen.coins >= 5, 5000);
	}

	@Test
	public void aStartInTheRunningStateLoadsTheWholeWorldAndRuns() throws Exception {
		toMenu();
		Object lock = RulesTest.holdGame();
		synchronized (lock) {
			RulesTest.awaitHeld(lock);
			GameScreen.state = 7;
			game.setAppState(0);
		}
		press(SOFT_RIGHT);
		waitFor("the run", () -> GameScreen.state == 7 && GameScreen.promptIndex >= GameScreen.promptCount, 5000);
		game.debugCode = 1;
		final int d = GameScreen.distance;
		waitFor("the world to scroll", () -> GameScreen.distance >= d + 100, 3000);
		MenuJobsTest.assertDrawn();
	}

	@Test
	public void hitsFightWonWithKey5StumbleOrFallThenTheChaserCatchesAndGrabs() {
		startNormalRun();
		GameScreen.continues = 0;
		// a fighter (box kind 3) starts a fight; 5 in its first four steps wins it
		placeAlone(3, 200);
		waitFor("the fight", () -> action() == 5, 3000);
		press(KEY_5);
		waitFor("the fight won", () -> action() == 15, 2000);
		waitFor("running again", () -> running(), 3000);
		assertEquals(10, GameScreen.speed);
		// FIRE wins it too, and leaves the answered prompt as it is
		placeAlone(3, 200);
		waitFor("the fight", () -> action() == 5, 3000);
		press(FIRE);
		waitFor("the fight won", () -> action() == 15, 2000);
		assertEquals(GameScreen.promptCount, GameScreen.promptIndex);
		waitFor("running again", () -> running(), 3000);
		// a crate (kind 0), the chaser far behind: a stumble and a slower run
		chaser(-25, 200);
		placeAlone(4, 200);
		waitFor("the stumble", () -> action() == 3, 3000);
		assertEquals(7, GameScreen.speed);
		waitFor("running again", () -> running(), 3000);
		// the chaser closes in; a crate now is a fall, and the chaser catches and grabs
		chaser(-20, 0);
		waitFor("the chaser close", () -> GameScreen.chaserX == 5, 5000);
		placeAlone(4, 200);
		waitFor("the fall", () -> action() == 6, 3000);
		waitFor("the grab", () -> game.chaserAnim.getSequence() == 2 && GameScreen.chaserX == 25, 5000);
		assertTrue(game.caught);
		waitForState(24, 5000);
		assertEquals(0, GameScreen.deathCause);
	}

	// true once the thug is smashed and the player runs on, false on a crash
	static boolean smashes(final Obstacle thug) {
		waitFor("the thug passed", () -> action() == 7 || thug.smashed && running(), 4000);
		return action() != 7;
	}

	@Test
	public void thugsSmashedFromTheAirOrBySlideAsTheirBoxKindSays() {
		startNormalRun();
		GameScreen.continues = 0;
		// each jump lands its feet box (kind 0), not its body box, on the thug
		// type 9 (smashSheet, box kind 6): from the air, then by a slide
		final Obstacle[] t = { placeAlone(9, 320) };
		pressWhen(() -> t[0].x <= 170, UP);
		assertTrue("type 9 jumped on", smashes(t[0]));
		t[0] = placeAlone(9, 320);
		pressWhen(() -> t[0].x <= 160, DOWN);
		assertTrue("type 9 slid into", smashes(t[0]));
		// type 10 (hitSheet, box kind 7): from the air; a slide into it is a crash
		t[0] = placeAlone(10, 320);
		pressWhen(() -> t[0].x <= 160, UP);
		assertTrue("type 10 jumped on", smashes(t[0]));
		assertEquals(3, GameScreen.enemiesDefeated);
		t[0] = placeAlone(10, 320);
		pressWhen(() -> t[0].x <= 140, DOWN);
		assertFalse("type 10 slid into", smashes(t[0]));
		assertEquals(3, GameScreen.deathCause);
		waitForState(24, 5000);
	}

	// "" if the drawing fills the box exactly: corners in its centre's colour, the pixels beside and above not
	static String drawnOver(Particle b) throws Exception {
		int cx = b.x + b.width / 2, cy = b.y + b.height / 2, x1 = b.x + b.width - 1, y1 = b.y + b.height - 1;
		int c = pixel(cx, cy);
		boolean in = pixel(b.x, b.y) == c && pixel(x1, b.y) == c && pixel(b.x, y1) == c && pixel(x1, y1) == c;
		boolean out = pixel(b.x - 1, cy) != c && pixel(x1 + 1, cy) != c && pixel(cx, b.y - 1) != c;
		return in && out ? "" : " box " + b.x + "," + b.y + " " + b.width + "x" + b.height + " in " + in + " out " + out;
	}

	// the boxes of an animation's frame, put where updateObstacles puts them, not drawn over
	static String notDrawn(String what, Animation a, int x, int y) throws Exception {
		Particle[] b = new Particle[a.getHitBoxCount()];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Particle();
		}
		a.collectParts(b);
		String bad = "";
		for (int i = 0; i < b.length; i++) {
			b[i].translate(x, y);
			String s = drawnOver(b[i]);
			bad += s.length() > 0 ? "\n" + what + s : "";
		}
		return bad;
	}

	@Test
	public void drawnWhereItCollidesPlayerOnY400ObstaclesOnTheY380Baseline() {
		startNormalRun();
		game.debugCode = 1;
		// each frame checks the player and the obstacles (type, x) placed in the frame before
		final int[][] batches = { { 0, 135, 2, 185, 1, 230 }, { 3, 120, 4, 160, 9, 200, 10, 225 },
				{ 12, 110, 18, 150, 14, 175 }, {} };
		final StringBuffer bad = new StringBuffer();
		final int[] step = { 0 };
		onFrames("the checks", () -> {
			try {
				for (int i = 0; step[0] > 0 && i < game.obstacles.size(); i++) {
					Obstacle o = (Obstacle) game.obstacles.elementAt(i);
					bad.append(notDrawn("type " + o.type, o.bodyAnim, o.x, o.type == 8 ? 415 : 380));
				}
				bad.append(notDrawn("player", PlayerCharacter.animator, PlayerCharacter.screenX, PlayerCharacter.screenY));
			} catch (Exception e) {
				bad.append(e);
			}
			clearRoad();
			int[] batch = batches[step[0]];
			for (int i = 0; i < batch.length; i += 2) {
				game.obstacles.addElement(new Obstacle(batch[i + 1], (byte) batch[i], game.obstacleSheet));
			}
			return ++step[0] == batches.length;
		}, 3000);
		assertEquals(400, PlayerCharacter.screenY);
		// a jump frame: its feet and body boxes
		press(UP);
		onFrames("the jump's top", () -> {
			if (PlayerCharacter.animator.animId != 3 || PlayerCharacter.animator.frame < 4) {
				return false;
			}
			try {
				bad.append(PlayerCharacter.animator.getHitBoxCount() == 2 ? "" : "jump boxes");
				bad.append(notDrawn("jump", PlayerCharacter.animator, PlayerCharacter.screenX, PlayerCharacter.screenY));
			} catch (Exception e) {
				bad.append(e);
			}
			return true;
		}, 3000);
		assertEquals("", bad.toString());
	}

	// the tutorial's next spawn now, its tip closed with key; the spawn after that 40 frames away
	static void nextTip(int tip, int key) {
		set(() -> game.spawnTimer = GameScreen.spawnInterval);
		waitFor("tip " + tip, () -> GameScreen.tipShowing, 5000);
		assertEquals(tip, GameScreen.tipIndex);
		press(key);
		assertFalse(GameScreen.tipShowing);
		set(() -> game.spawnTimer = 0);
	}

	static Obstacle last() {
		return (Obstacle) game.obstacles.lastElement();
	}

	// jumps or slides past the obstacle, the key pressed when it is at x
	static void pass(final Obstacle o, final int x, int key) {
		pressWhen(() -> o.x <= x, key);
		waitFor("past type " + o.type, () -> o.x < 0 || o.smashed, 3000);
		assertEquals("hit by type " + o.type, -1, GameScreen.deathCause);
	}

	@Test
	public void tutorialYesScriptsObstaclesAndTipsClosedByLeftSoftOrFireThenEnds() {
		openMenuOption(0);
		waitForState(6, 3000);
		press(SOFT_LEFT);
		waitForState(7, 20000);
		assertEquals("Play Tutorials?", GameScreen.PROMPTS[GameScreen.promptIndex]);
		press(SOFT_LEFT);
		assertTrue(GameScreen.tutorialMode && !GameScreen.tutorialDone);
		// the script: a crate (tip 3, jump), coins (tip 1), a high bar (tip 0, slide), a thug (tip 2)
		nextTip(3, SOFT_LEFT);
		assertEquals(4, last().type);
		pass(last(), 140, UP);
		nextTip(1, FIRE);
		assertTrue(GameScreen.pendingTip);
		nextTip(0, SOFT_LEFT);
		assertEquals(0, last().type);
		pass(last(), 145, DOWN);
		assertFalse(GameScreen.tutorialDone);
		nextTip(2, FIRE);
		assertEquals(9, last().type);
		pass(last(), 160, DOWN);
		waitFor("the tutorial's end", () -> GameScreen.tutorialDone, 3000);
	}

	@Test
	public void caughtWithAContinueLeftOfferedTheContinueAcceptedWithLeftSoftElseGameOver() {
		startNormalRun();
		GameScreen.continues = 1;
		// a trap (box kind 2) stops the run; the chaser catches and grabs
		placeAlone(2, 200);
		waitFor("trapped", () -> action() == 8 && GameScreen.speed == 0, 3000);
		waitFor("the continue prompt", () -> game.continuePrompt, 5000);
		press(SOFT_LEFT);
		assertFalse(game.continuePrompt || game.caught);
		assertEquals(0, GameScreen.continues);
		assertEquals(10, GameScreen.speed);
		assertTrue(GameScreen.invincible);
		// caught again (after the 40 frames of invincibility): game over when the bar runs out
		GameScreen.continues = 1;
		placeAlone(2, 600);
		waitFor("the continue prompt", () -> game.continuePrompt, 8000);
		set(() -> game.continueTimer = 5);
		waitForState(24, 3000);
		assertEquals(1, GameScreen.continues);
	}

	// white in the band of the game-over screen's blinking "New Highscore!!!" line (y 285)
	static boolean highscoreLineShown() {
		try {
			for (int y = 287; y < 300; y++) {
				for (int x = 40; x < 200; x++) {
					if (pixel(x, y) == 0xFFFFFF) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	// caught in a trap with 7 coins and no continue left
	static void trapped(final int highScore) {
		GameScreen.continues = 0;
		set(() -> {
			GameScreen.coins = 7;
			GameScreen.highScore = highScore;
		});
		placeAlone(2, 200);
		waitForState(24, 5000);
	}

	@Test
	public void gameOverScoresBanksCoinsSavesShowsNewHighscoreThenReplaysOrGoesToMenu() throws Exception {
		startNormalRun();
		int bank = GameScreen.totalCoins;
		trapped(0);
		assertEquals(7, GameScreen.coins);
		assertEquals(GameScreen.distance + 10 * 7 + 100 * GameScreen.enemiesDefeated, GameScreen.score);
		assertTrue(GameScreen.newHighScore);
		assertEquals(GameScreen.score, GameScreen.highScore);
		assertEquals(bank + 7, GameScreen.totalCoins);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Engine.loadRecordStore(0)));
		assertEquals(GameScreen.score, saved.readInt());
		assertEquals(bank + 7, saved.readInt());
		waitFor("New Highscore!!!", () -> highscoreLineShown(), 3000);
		// replay: straight back into a run, no tutorial question
		press(SOFT_LEFT);
		waitFor("the replay", () -> GameScreen.state == 7 && game.obstacles != null, 8000);
		assertTrue(states.lastIndexOf(new Integer(25)) > states.lastIndexOf(new Integer(24)));
		assertTrue(GameScreen.promptIndex >= GameScreen.promptCount);
		// under the high score: no "New Highscore!!!" on ten frames
		trapped(1000000);
		assertFalse(GameScreen.newHighScore);
		assertEquals(1000000, GameScreen.highScore);
		for (int i = 0; i < 10; i++) {
			assertFalse(highscoreLineShown());
			pause(80);
		}
		press(SOFT_RIGHT);
		waitForState(4, 3000);
	}

	static void runs(boolean going) {
		final int d = GameScreen.distance;
		pause(300);
		assertEquals("the run going on", going, GameScreen.distance != d);
	}

	@Test
	public void rightSoftPausesResumeReturnsBackAbandonsHidingTheCanvasPauses() {
		startNormalRun();
		game.debugCode = 1;
		press(SOFT_RIGHT);
		waitForState(14, 3000);
		runs(false);
		press(SOFT_LEFT); // Resume, the first option
		waitForState(7, 3000);
		runs(true);
		// the MIDlet paused (pauseApp: hideNotify), then shown again: the pause menu
		BarfiMIDlet midlet = (BarfiMIDlet) game.midlet;
		midlet.pauseApp();
		waitForState(14, 3000);
		midlet.startApp();
		runs(false);
		// Back: the menu, the run's coins not banked (keys drop while the shown canvas settles)
		int bank = GameScreen.totalCoins;
		GameScreen.coins = 5;
		waitFor("the menu", () -> {
			press(SOFT_RIGHT);
			return GameScreen.state == 4;
		}, 5000);
		assertEquals(new Integer(14), states.elementAt(states.size() - 2));
		assertEquals(bank, GameScreen.totalCoins);
	}

	@Test
	public void hashStarZeroInTheMenuSwitchesCollisionsOffForTheRun() {
		toMenu();
		game.debugCode = 0;
		press('#');
		press('*');
		press('0');
		assertEquals(1, game.debugCode);
		startNormalRun();
		// the chaser close: a trap, a crate and a thug would each end the run
		int[] types = { 2, 4, 9 };
		for (int i = 0; i < types.length; i++) {
			final Obstacle o = placeAlone(types[i], 150);
			waitFor("the obstacle passed", () -> o.x < 20, 5000);
			assertEquals(5, GameScreen.chaserX);
			assertTrue(GameScreen.speed > 0 && !game.caught);
		}
	}
}
