/*
 * Runs an endless-runner game as a single screen-state machine. It covers the splash logos, a
 * sound prompt, the title, a wheel-style main menu, the shop and upgrade screens, a stepped
 * loader, the run itself, game over with scoring, and an online leaderboard. Each tick, update
 * runs handleInput and the loader twice and then rebuilds the touch zones. render switches on the
 * static state, and during a run paintGame both draws the scene and advances speed, spawning,
 * collisions and the chaser. Most game data sits in static fields, and progress is kept in one
 * record-store block through accessSaveBlock.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends Engine and calls its key buffers, record store, platformRequest and runOnGameThread. The
 * GameData tables are read by their full names. Most fields are static, so their values carry over
 * from one run to the next unless loadStep, loadWorld or applyState reassign them.
 */
public class GameScreen extends Engine implements GameData {

    /**
     * Used only by paintMessage. setAppState(0) creates it after the other fonts and after the
     * first applyState calls.
     */
    private TextFont fontRenderer;

    /**
     * This is the current screen id. render, handleInput, applyState and updateTouchZones all
     * switch on it, and applyState must run after it changes.
     */
    public static byte state = 0;

    public static byte startState = 7;

    /**
     * Only the level grid of state 5 reads it: it gates the back key there and the Back label that
     * render draws.
     */
    public boolean canGoBack = false;

    /**
     * Step passed to every Animation.update call. update sets it to 80 at the start of each tick,
     * before anything else can read it.
     */
    public int frameTime;

    /**
     * Cell chosen on the ten-cell level grid of state 5, laid out in two columns. Right and left
     * move by one, down and up move by two (one row), and the value is clamped to 0 through 9.
     */
    public byte selectedLevel = 0;

    /**
     * Created in setAppState(0). randomInt and the fresh-save path of accessSaveBlock both use it,
     * so neither may run before that call.
     */
    public static Random random;

    /**
     * paintGame adds one each time the wall-clock second, taken mod 10, differs from lastSecond;
     * lastSecond then takes the new value.
     */
    public int secondsElapsed = 0;

    public int lastSecond = 0;

    /**
     * Effect animations for the run. loadStep case 60 (dust in case 70) and loadWorld build them
     * on effectSheet, or on obstacleSheet for obstacleFxAnim, and releaseWorld clears them all.
     */
    public static Animation sparkAnim;

    public static Animation glowAnim;

    public static Animation obstacleFxAnim;

    /**
     * Pickups of the current run. loadStep case 30 and loadWorld create the vector,
     * updateObstacles adds to it and updates it, paintGame draws it, and releaseWorld drops it.
     */
    public static Vector pickups;

    public static Animation burstAnim;

    public static Animation flashAnim;

    public static Animation trailAnim;

    public static Animation dustAnim;

    public static Animation pickupFxAnim;

    /**
     * The single sheet behind the spark, glow, burst, flash, trail, dust and pickup animations, so
     * it has to be loaded before any of them is built.
     */
    public static SpriteSet effectSheet;

    /**
     * Ground tile animation. scrollGround wraps the ground offset by this tile's frame width, and
     * paintGame draws two copies side by side.
     */
    private Animation groundAnim;

    public SpriteSet groundSheet;

    public int debugCode = 0;

    public String lastError = "";

    /**
     * Building sheets (26) and scenery sheets (13). The layout tables index them by entry value /
     * 10 and pick the frame with value % 10.
     */
    public SpriteSet[] buildingSheets;

    /**
     * Left edge of the building strip. scrollGround moves it left with the ground and puts it back
     * at 360 once it passes minus SCENERY_WIDTHS[0]. A run starts it at 600, so the first
     * buildings arrive from off screen.
     */
    public static short buildingOffset;

    public SpriteSet[] scenerySheets;

    /**
     * Distance counted toward the next speed step. updateSpeed zeroes it when speed rises (at
     * 6000, or at 50 below speed 10), and slowDown also zeroes it. It stands still in actions 9,
     * 11, 13 and 18 to 20.
     */
    public static int speedDistance;

    /**
     * Distance since the last slowDown or load. Each full 1000 takes one off the formula value of
     * spawnInterval, up to 15.
     */
    public static int slowDistance;

    /**
     * Distance of this run, displayed as distance / 10 metres. It feeds the spawn formula and is
     * the base of the score in applyState(24).
     */
    public static int distance;

    /**
     * Coins of the current run. applyState(24) adds them to totalCoins and totalCoinsCollected and
     * scores 10 points for each.
     */
    public static int coins = 0;

    /**
     * Assigned only in applyState(24): distance, plus 10 per coin, plus 100 for each bonus,
     * double-value, magnet and bike use, plus 100 for each defeated enemy.
     */
    public static int score;

    /**
     * Coin wallet kept across runs. The item shop (state 23) and the upgrades (state 27) spend it
     * and save straight away.
     */
    public static int totalCoins;

    /**
     * Owned units of each power. They are bought in state 23, spent one at a time in
     * updateRunState, shown as HUD icons while above zero, and saved by accessSaveBlock.
     */
    public static int maskStock;

    public static int gliderStock;

    public static int skatesStock;

    public static int bikeStock;

    /**
     * Lifetime stats for the stats screen: the longest run and total distance, both in metres, and
     * all coins ever collected. applyState(24) updates them before saving.
     */
    public static int longestDistance;

    public static int totalDistance;

    public static int totalCoinsCollected;

    /**
     * Best score so far. applyState(24) replaces it when a score ties or beats it, and postScore
     * sends it.
     */
    public static int highScore = 0;

    public int spareTicks = 0;

    /**
     * Frames between spawns. updateObstacles spawns once spawnTimer exceeds it and drops a coin
     * pickup at half of it plus 5. updateSpeed recomputes it every frame.
     */
    public static byte spawnInterval = 120;

    /**
     * Countdown in frames, -1 when idle. updateChaser lowers it each frame, and when it reaches 0
     * it starts chaser sequence 4, which makes the chaser retreat.
     */
    public static byte fallCountdown = -1;

    /**
     * Outcome of the fight window in action 5. It is 0 while undecided, 1 when the fight key came
     * during the first four animation frames, and 2 when another key came first. A kind 3
     * collision resets it to 0.
     */
    public static byte fightChoice = 0;

    /**
     * Frames spent in action 0. At 500, updateRunState switches to action 17 and restarts the
     * count. Starting at 400 makes the first switch come 100 frames into a run.
     */
    public int idleCounter = 400;

    public Animation loadingAnim;

    /**
     * Loader position from 0 to 100. update advances it by one after each loadStep call, two per
     * tick, and loadStep loads resources only at 10, 20 through 80, and 95. At 100 the screen
     * switches to the run. loadWorld sets it straight to 95.
     */
    public static short loadProgress;

    /**
     * Sheet that slide-in screens draw their panel frames from. loadMenuArt and loadMenuSprites
     * point it at mainMenuSheet, and loadStep clears it.
     */
    public SpriteSet activeMenuSheet;

    /**
     * Popup frame for tips, prompts, the continue dialog and the play intro. loadPopupSheet builds
     * a new one on every call.
     */
    public SpriteSet popupSheet;

    public Image backgroundImage;

    public Image titleImage;

    /**
     * The run's character. loadStep case 20 or loadWorld creates it fresh, and releaseWorld sets
     * it to null, so menu screens must not use it.
     */
    public static PlayerCharacter player;

    /**
     * Scroll step in pixels per frame for the whole run. The normal ladder is 10 to 16, then 19.
     * Skates and the glider jump up the ladder, the mask sets 19 and the bike 25. Values 3 to 9
     * climb back toward 10, and 0 means stopped, which updateChaser treats as caught.
     */
    public static byte speed;

    /**
     * Speed before the current power started. A crash that ends the bike, the skates or a flight
     * puts it back.
     */
    public static byte savedSpeed;

    /**
     * Speed to resume at after a continue. paintGame copies any speed from 11 to 18 into it every
     * frame, and handleInput resets it to 10 once it has been used.
     */
    public static byte resumeSpeed = 10;

    /**
     * Horizontal offset of each image layer. scrollLayers moves it and wraps it by one image
     * width.
     */
    public int[] layerOffsets;

    public int groundOffset;

    public SpriteSet fightSheet;

    public Animation fightAnim;

    /**
     * Obstacles of the run in spawn order. updateObstacles removes those that have gone past x
     * -240.
     */
    public Vector obstacles;

    public SpriteSet obstacleSheet;

    public static SpriteSet hitSheet;

    public static SpriteSet smashSheet;

    /**
     * Frames since the last spawn. updateObstacles advances it only while no train is active and
     * zeroes it after each spawn. updateTrain sets it negative to delay the next regular spawn.
     */
    public short spawnTimer;

    public SpriteSet crashSheet;

    public static Animation crashAnim;

    public static Animation smashAnim;

    /**
     * X of the chaser. It starts at 5, drifts between -25 and 5 depending on boostTimer, and runs
     * toward a stop point while caught. Collision handling treats chaserX <= -5 as the case for
     * action 3 or 4 with slowDown instead of action 6 or 7.
     */
    public static int chaserX;

    /**
     * Seconds since the current power started, counted by paintGame's once-a-second tick. Powers
     * set it to -1 so that the first tick makes it 0. The HUD shows the power's time minus this
     * value.
     */
    public static short powerTime;

    /**
     * Speed summed since the last bonus pickup. A Pickup(5) needs more than 500, so at speed 10
     * bonuses come at least 51 frames apart.
     */
    public static short distanceSinceBonus;

    public Image[] layerImages;

    public Image overlayImage;

    /**
     * Obstacle types the tutorial spawns in order, after its opening obstacle and pickup.
     * spawnTutorialObstacle reads index tutorialStep - 1.
     */
    public byte[] tutorialSequence;

    /**
     * Tutorial spawn position. It is -1 before the first tutorial spawn and advances one per
     * spawn; loadStep resets it to -1.
     */
    public int tutorialStep;

    /**
     * Type of the last spawned obstacle. The spawn loops redraw until the new type differs from
     * it. It is -1 after loading.
     */
    public byte lastObstacleType;

    /**
     * Train animation, parked off screen until startTrain moves it in. updateTrain drives its
     * three sequences.
     */
    public Animation trainAnim;

    public SpriteSet trainSheet;

    /**
     * True from startTrain until the train's third sequence ends. While it is set, spawnTimer
     * stands still.
     */
    public boolean trainActive;

    /**
     * Flyer animation, parked at x 1000 until startFlyer moves it in.
     */
    public Animation flyerAnim;

    public SpriteSet flyerSheet;

    public boolean flyerActive;

    /**
     * Frames counted while no flyer is active. A flyer may start once the count passes 100.
     */
    public int flyerTimer;

    /**
     * When set during a run, paintGame stops advancing the run and opens either the continue
     * prompt or game over.
     */
    public static boolean gameOver = false;

    /**
     * Why the run ended. Collisions set it, and paintGameOver uses it to choose the picture frame
     * and the text (values 0 to 3).
     */
    public static byte deathCause;

    /**
     * Set after a continue, or after a power ends in a crash. Obstacles are then not tested
     * against the player, the chaser reacts over a wider window, and paintGame clears it after 41
     * frames of blinking.
     */
    public static boolean invincible = false;

    /**
     * Frames of invincibility so far. The player is drawn only on even values, which makes it
     * blink.
     */
    public static int blinkTimer = 0;

    /**
     * Chaser frames during a run. applyState(24) loads a different sheet into the same field for
     * the game-over pictures.
     */
    public SpriteSet chaserSheet;

    public Animation chaserAnim;

    public Animation chaserShadowAnim;

    /**
     * Set by updateChaser once speed is 0. The chaser then closes in to end the run, and no new
     * obstacles or pickups spawn.
     */
    public boolean caught;

    /**
     * Set while the chaser plays sequence 4, and cleared by slowDown and at load. While it is set,
     * the chaser does not creep forward.
     */
    public boolean chaserRetreating;

    /**
     * Frames since the last boost or slowdown. Below 200 the chaser creeps toward x 5; at 200 or
     * more it drifts back toward -25. Powers set it to 200 and slowDown sets it to 0, and
     * updateChaser stops counting at 201.
     */
    public static int boostTimer = 0;

    public SpriteSet hudSheet;

    public static SpriteSet powerIconSheet;

    /**
     * HUD icons built on powerIconSheet in loadStep case 95. paintGame advances them every frame,
     * and paintHud chooses their sequences.
     */
    public static Animation doubleValueBadge;

    public static Animation magnetIcon;

    public static Animation doubleValueIcon;

    public static Animation powerTimerIcon;

    /**
     * Set by a crash into kinds 6 or 7. updateChaser then stops the chaser at x 15 instead of 25.
     */
    public boolean crashed;

    /**
     * Length of the fight window, copied into fightTimer when a fight starts.
     */
    public int fightTime;

    public int fightTimer;

    public static boolean fightStarted = false;

    /**
     * Counter for the fight in action 5. It is 0 on entry and -1 once the fight key was pressed.
     * While it is still counting, more than 8 steps plus animation frame 4 resolve the fight into
     * action 4 or 7.
     */
    public int fightCounter;

    /**
     * Frames left to show message. render blinks it through paintMessage and counts it down, and
     * while it is above 0 the fight prompt is not drawn.
     */
    public int messageTimer;

    public String message;

    public int loadingDots;

    /**
     * True while the run uses the tutorial spawns and tips. loadStep turns it off once
     * tutorialDone is set.
     */
    public static boolean tutorialMode = true;

    /**
     * Set when all four tips have shown or the tutorial prompt was declined; it unlocks the power
     * keys. applyState(4) clears it, so a run started from the main menu asks again.
     */
    public static boolean tutorialDone = false;

    /**
     * While set, the run is frozen and paintTip shows TIPS[tipIndex] until proceed is pressed.
     */
    public static boolean tipShowing = false;

    /**
     * One flag per TIPS entry, set once that tip has been shown.
     */
    public static byte[] tipsShown = new byte[4];

    public static byte tipIndex = 0;

    /**
     * Asks updateTips to show tip 1 once no other tip is up.
     */
    public static boolean pendingTip = false;

    /**
     * Tip texts indexed by tipIndex. paintTip wraps them inside the popup.
     */
    public static final String[] TIPS = {"Tap below to slide",
            "Collect coins and visit the Store to buy special power-ups and upgrades! Use the purchased power-ups by tapping on the icons when they are glowing.",
            "Jump at the correct time to take out some thugs and slide to deal with others.",
            "Tap above the player to jump"};

    /**
     * Index of the prompt shown when a run starts. While it is below promptCount the prompt is
     * visible and the run frozen. Proceed moves it on; back jumps it to promptCount and ends the
     * tutorial.
     */
    public static byte promptIndex = 0;

    public static final String[] PROMPTS = {"Play Tutorials?"};

    public static byte promptCount = 1;

    /**
     * Popup frame size, used to center the popup on (120, 200).
     */
    public static int popupWidth = 200;

    public static int popupHeight = 150;

    /**
     * Frames left on the continue prompt, drawn as a red bar that many pixels wide. paintContinue
     * ends the run when it drops below 0.
     */
    public int continueTimer;

    public boolean continuePrompt;

    /**
     * Size used to place the texts inside the continue popup.
     */
    public static int continueWidth = 200;

    public static int continueHeight = 80;

    /**
     * When set, paintGame outlines the chaser's hit boxes.
     */
    public static boolean showHitBoxes = false;

    public boolean farLayerDrawn;

    public boolean nearLayerDrawn;

    /**
     * Locks the power keys. Using a power sets it. After the power ends, paintGame counts
     * powerCooldown up to 300 and then clears it.
     */
    public static boolean powerUsed;

    /**
     * Frames toward unlocking the powers. paintHud fills the locked power icons in proportion to
     * this value out of 300.
     */
    public static short powerCooldown;

    /**
     * Offsets of the mid and far scenery strips. Both move at ground speed and restart at 360, and
     * the paint methods scale them to 80% and 50% for parallax.
     */
    public int midLayerOffset;

    public int farLayerOffset;

    /**
     * Main menu frames: wheel entries, sound labels, arrows and panels. loadMenuSprites loads it,
     * and clearMenuSprite and loadStep drop it for the run.
     */
    public SpriteSet mainMenuSheet;

    /**
     * Fonts behind drawWrapped and drawText: font 1 is small, font 2 is large.
     */
    private TextFont smallFont;

    private TextFont largeFont;

    private TextFont extraFont;

    /**
     * Splash images, each dropped as soon as its screen ends.
     */
    public Image secondLogo;

    public Image firstLogo;

    public Image titleScreenImage;

    /**
     * Scroll arrows. They are dropped while a run loads and reloaded by loadMenuArt.
     */
    public Image arrowUp;

    public Image arrowDown;

    public Image playIntroImage;

    /**
     * Drawn on the continue popup and under loading text 62.
     */
    public Image tokenImage;

    /**
     * Drawn under loading texts 63 and 64.
     */
    public Image hintImage;

    public Image hintImageAlt;

    /**
     * Sound switch read by playSound. The sound prompt sets it, and the menus toggle it.
     */
    public static boolean soundOn;

    /**
     * String ids of the soft key labels; 0 draws nothing.
     */
    public static int leftSoftKey;

    public static int rightSoftKey;

    /**
     * String ids of the current screen's title and body text. applyState and several paint methods
     * set them.
     */
    public static int titleTextId;

    public static int bodyTextId;

    /**
     * Y of the current screen's title text.
     */
    public static int titleY;

    private TextLayout textLayout;

    /**
     * String ids of the first and last option on a list screen. selectedOption runs from 0 to
     * lastOption - firstOption and wraps at both ends.
     */
    public static int firstOption;

    public static int lastOption;

    /**
     * Y of the first option and the gap between options.
     */
    public static int optionsY;

    public static int optionSpacing;

    /**
     * Cursor on the current list, counted from firstOption.
     */
    public static int selectedOption;

    /**
     * Main menu entry chosen last. paintSlidingWheel draws it while a sub-screen slides in.
     */
    public static int lastMenuOption;

    private StringTable strings;

    /**
     * Frames the current splash logo has been shown.
     */
    public static int splashTimer;

    /**
     * Set by render on screens wider than 240. update does nothing while it is set.
     */
    public static boolean unsupportedMode;

    /**
     * Set by applyState(24) when the score ties or beats highScore; paintGameOver then blinks a
     * notice.
     */
    public static boolean newHighScore;

    public int scrollDelay;

    /**
     * Y of the wheel image. -184 is where the menu starts and where up resets it at entry 0; -104
     * is where down resets it at the last entry. It moves toward its target by
     * menuScrollRemaining.
     */
    public int menuWheelY;

    /**
     * Pixels the wheel still has to move. handleInput moves it 10 per pass, and each wheel step
     * queues ±40, so a step takes four passes. New moves wait until it reaches 0.
     */
    public int menuScrollRemaining;

    /**
     * Passes during which an arrow is drawn nudged by 2 px, positive for the up arrow and negative
     * for the down arrow. handleInput runs it back to 0 one step per pass.
     */
    public byte arrowPress;

    /**
     * Whether the cursor sits in the upper of the two slots the wheel window shows. Moving within
     * the window only flips it, while moving past the window also scrolls the wheel by 40 px.
     */
    public boolean wheelAtTop;

    public boolean inputLocked;

    /**
     * Shop and upgrade frames. It is loaded with the menu sprites and dropped by loadStep.
     */
    public SpriteSet shopSheet;

    public Animation moreGamesAnim;

    /**
     * Frames to wait after a main menu choice. paintMenu counts it down and handleInput acts at 0,
     * so the choice takes effect two drawn frames later.
     */
    public int selectDelay;

    /**
     * Set when a main menu entry was chosen and not yet acted on.
     */
    public boolean optionChosen;

    public boolean moreGamesVisited;

    /**
     * Cursor and wheel position saved when leaving the main menu. applyState(4) restores them, so
     * the menu reopens where it was.
     */
    public int savedOption;

    public int savedWheelY;

    /**
     * Titles of the four shop items, indexed by selectedOption in state 23.
     */
    public String[] shopItems;

    /**
     * Names of the six upgrade rows, in the order state 27 lists them.
     */
    public String[] upgradeNames;

    /**
     * True while a screen is still sliding in. Several screens ignore proceed and back and hide
     * their soft keys until it clears.
     */
    public boolean transitioning;

    /**
     * Cursor y in the upgrade window (0, 60 or 120) and offset of the six-row list (0 down to
     * -180). Together they keep the selected row visible.
     */
    public int upgradeCursorY;

    public int upgradeListY;

    /**
     * How far a sub-screen has slid in: 0 to 240 in steps of 20, so a slide takes 12 frames. The
     * new panel is drawn at 240 - slideOffset.
     */
    public int slideOffset;

    /**
     * Frame counter from 0 to 4 for the new-highscore blink.
     */
    public static byte blinkPhase;

    /**
     * Counter on the game-over screen. It rises toward highScore in steps of 100, then 10, then 1.
     */
    public int displayedScore;

    /**
     * Scroll state of the text box: scrollY is the first visible line and textY the y the text is
     * drawn at. lineCount and visibleLines come from the last layout.
     */
    public static int textHeight;

    public static int scrollY;

    public static int textY;

    public static int lineCount;

    public static int visibleLines;

    public int panelHeight;

    /**
     * Scroll bar position in pixels, derived from scrollY in the text paint methods.
     */
    public int scrollBarPos;

    public int viewHeight;

    /**
     * Music player created in setAppState(0); playSound and stopSound use it.
     */
    public static MusicPlayer soundManager;

    public static String scoreUrl;

    /**
     * Continues left, saved with the progress. Each continue spends one, and at 0 a caught player
     * goes straight to game over.
     */
    public static int continues;

    /**
     * Per-run counts, each adding 100 points to the score. loadStep zeroes them.
     */
    public static int enemiesDefeated = 0;

    public static int bonusCount = 0;

    public static int doubleValueUses = 0;

    public static int magnetUses = 0;

    public static int bikeUses = 0;

    public static int lastBonusSubtype = -1;

    /**
     * Seconds the double-value effect has run. It is -1 while off, so the first tick makes it 0.
     */
    public static int doubleValueElapsed = -1;

    public static boolean doubleValueActive = false;

    /**
     * Run time in seconds, taken from DOUBLE_VALUE_TIMES for the current level.
     */
    public static int doubleValueDuration = 0;

    public static int doubleValueLevel = 0;

    public static int magnetElapsed = -1;

    public static boolean magnetActive = false;

    public static int magnetDuration = 0;

    public static int magnetLevel = 0;

    /**
     * Upgrade levels from 0 to 5. They index the cost tables and the power time tables, and 5 is
     * the top level.
     */
    public static int maskLevel = 0;

    public static int skatesLevel = 0;

    public static int gliderLevel = 0;

    public static int bikeLevel = 0;

    /**
     * Position where pickup effect sequence 11 is drawn; other sequences follow the player.
     */
    public static int pickupFxX;

    public static int pickupFxY;

    /**
     * Whether the pickup effect animation is still running, refreshed every frame.
     */
    public static boolean pickupFxPlaying = false;

    private int pendingTicks;

    public static int[] waveX = {11, 16, 20, 21, 20, 16, 11, 6, 2, 1, 2, 6};

    public static int[] waveY = {1, 2, 6, 11, 16, 20, 21, 20, 16, 11, 6, 2};

    /**
     * Counts leaderboard requests. A request applies its result only while this still equals the
     * number it started with, so bumping it discards a pending result.
     */
    public static int requestId = 0;

    /**
     * Set by the current request when it finishes, whatever the outcome.
     */
    public static boolean requestDone = false;

    /**
     * Frames spent on the leaderboard loading screen. The fetch starts on the fourth frame.
     */
    public static int loadingTicks = 0;

    public static Timer requestTimer;

    /**
     * Leaderboard response split on '~'. paintLeaderboard reads five parts per entry.
     */
    public String[] leaderboard;

    /**
     * Index found by splitRecords for the player's own entry, or -1 when there is none.
     */
    public static int playerRow = -1;

    /**
     * Fallback id source when the platform gives no device id. It is made non-negative.
     */
    public long deviceSeed;

    /**
     * Id saved with the progress and sent with score posts and leaderboard requests.
     */
    public String deviceId;

    /**
     * True between a press and its release, so Engine sees only the first press.
     */
    public boolean pointerDown;

    /**
     * Direction of the last wheel move, 0 for up and 1 for down. handleTap uses it to choose which
     * band selects.
     */
    public int scrollDirection;

    /**
     * Sets instance defaults only. Static fields keep their class defaults or whatever an earlier
     * instance left in them. setAppState(0) sets up the game itself.
     */
    public GameScreen(MIDlet parent) {
        super(parent);
        // A tutorial run spawns type 0 and then type 9 after its opening obstacle and pickup.
        this.tutorialSequence = new byte[] { 0, 9 };
        this.tutorialStep = -1;
        this.trainActive = false;
        this.flyerActive = false;
        this.flyerTimer = 0;
        this.crashed = false;
        this.fightTime = 5;
        this.fightTimer = 0;
        this.fightCounter = 0;
        this.message = "";
        this.loadingDots = 0;
        this.continueTimer = 100;
        this.continuePrompt = false;
        this.farLayerDrawn = false;
        this.nearLayerDrawn = false;
        this.midLayerOffset = 0;
        this.farLayerOffset = 0;
        this.menuWheelY = -184;
        this.wheelAtTop = true;
        this.selectDelay = 2;
        this.optionChosen = false;
        this.moreGamesVisited = false;
        this.savedOption = 0;
        this.savedWheelY = -184;
        this.shopItems = new String[]{"POWER MASK", "ROLLER SKATES", "AIR GLIDER", "POWER BIKE"};
        this.upgradeNames = new String[]{"POWER MASK", "ROLLER SKATES", "AIR GLIDER", "MAGNET", "SUPER BIKE", "DOUBLE VALUE"};
        this.upgradeCursorY = 0;
        this.upgradeListY = 0;
        this.displayedScore = 0;
        this.panelHeight = 225;
        this.scrollBarPos = 0;
        this.viewHeight = 0;
        this.pendingTicks = 0;
        this.deviceSeed = 0L;
        this.scrollDirection = 0;
    }

    /**
     * Handles application events by code. 0 builds the shared objects, reads the save and sets up
     * the current screen. 1, 2 and 5 move a run in progress to the pause menu (14). 3 frees memory
     * and saves. Engine's own handling runs last.
     */
    public void setAppState(int stateAction) {
        if (stateAction == 0) {
            soundManager = new MusicPlayer();

            random = new Random();

            setMinSpan(80);
            setMaxSpan(700);
            // Reads the save only after random exists, because a fresh save draws deviceSeed from
            // it.
            accessSaveBlock(0);

            if (firstLogo == null) {
                firstLogo = Resources.getImage(1047);
            }

            this.arrowDown = Resources.getImage(1042);
            this.arrowUp = Resources.getImage(1049);
            textLayout = new TextLayout(this);
            strings = new StringTable(1051);
            this.smallFont = TextFont.load(Resources.loadBytes(1032));
            this.largeFont = TextFont.load(Resources.loadBytes(1034));

            // If the app starts during loading, the menu art shown around the loader is loaded
            // first.
            if (state == 25) {
                loadMenuArt();
                applyState();
            }
            // Starting straight into a run loads the whole world in one call and drops the menu
            // assets.
            if (state == 7) {
                loadWorld();
                clearMenuSprite();
                releaseBackground();
                applyState();
            }
            // Runs applyState once more for whatever state is current, so soft keys and texts are
            // set before the first frame.
            applyState();
            fontRenderer = TextFont.create(5, 16777215);
        } else if (stateAction == 1) {
            // 1 pauses a run in progress and always stops the music.
            if (state == 7) {
                state = 14;
                applyState();
            }
            stopSound();
        } else if (stateAction == 2) {
            if (state == 7) {
                state = 14;
                applyState();
            } else if (state == 25) {
                // 2 during loading restarts the load from 0. loadStep's early steps release and
                // rebuild the run, so a partial load is redone.
                loadProgress = 0;
                loadingDots = 0;
            }
        } else if (stateAction == 5) {
            if (state == 7) {
                state = 14;
                applyState();
            } else if (state == 3) {
                // 5 on the title screen restarts the title music.
                playSound(0);
            }
        } else if (stateAction == 3) {
            // 3 drops images, fonts and strings, then saves progress.
            releaseResources();
            accessSaveBlock(1);
        }
        super.setAppState(stateAction);
    }

    /**
     * Runs one tick: it reads the debug keys, makes two passes of input, text scrolling and
     * loading, and rebuilds the touch zones. Nothing runs while unsupportedMode is set.
     */
    public void update() {
        this.frameTime = 80;
        if (unsupportedMode)
            return;
        swapKeyBuffers();
        // On the main menu, # adds 2, * adds 3 and 0 subtracts 4; a negative total or exactly 3
        // becomes 5000. For example #, *, 0 gives 2, then 5, then 1, and 1 is the value that makes
        // updateObstacles skip collision tests. Outside the menu and the run, # sets 5000.
        if (state == 4) {
            if (poundPressed())
                this.debugCode += 2;
            if (starPressed())
                this.debugCode += 3;
            if (zeroPressed())
                this.debugCode -= 4;
            if (this.debugCode < 0 || this.debugCode == 3)
                this.debugCode = 5000;
        } else if (state != 7 && poundPressed()) {
            this.debugCode = 5000;
        }
        // The input, scroll and load steps run a second time in the same tick, so loading moves
        // two steps per tick. The text scrolls in the second pass only if the first did not.
        handleInput();
        final int firstScrollY = scrollY;
        // On the main menu the up and down keys move the wheel, so they reset the text scroll
        // instead of moving it.
        if (state == 4) {
            if (downPressed()) {
                scrollY = 0;
                this.scrollBarPos = 0;
            } else if (upPressed()) {
                scrollY = 0;
                this.scrollBarPos = 0;
            }
        } else if (state != 4) {
            // Elsewhere, down scrolls one line while lines remain below the window, and up scrolls
            // back while not at the top; textY moves one line height with each step.
            if (downPressed()) {
                if (lineCount > visibleLines + scrollY) {
                    scrollY++;
                    textY -= textLayout.getLineHeight();
                }
            } else if (upPressed() && scrollY > 0) {
                scrollY--;
                textY += textLayout.getLineHeight();
            }
        } else {
            if (this.scrollDelay < 10)
                this.scrollDelay++;
            if (downPressed() && this.scrollDelay >= 10) {
                if (lineCount > visibleLines + scrollY) {
                    scrollY++;
                    textY -= textLayout.getLineHeight();
                }
            } else if (upPressed() && this.scrollDelay >= 10 && scrollY > 0) {
                scrollY--;
                textY += textLayout.getLineHeight();
            }
        }
        // At 100 the menu images are dropped and the run starts with its music. Otherwise loadStep
        // runs for the current value before it advances, so every value from 0 to 100 reaches
        // loadStep exactly once, two per tick.
        if (state == 25) {
            if (loadProgress == 100) {
                this.backgroundImage = null;
                this.titleImage = null;
                this.hintImage = null;
                this.hintImageAlt = null;
                state = 7;
                playSound(1);
            }
            loadStep();
            if (loadProgress < 100)
                loadProgress++;
        }
        handleInput();
        // Zones are rebuilt after both input passes, so they match the screen the next tick starts
        // on.
        updateTouchZones();
        if (state == 4) {
            if (downPressed()) {
                scrollY = 0;
                this.scrollBarPos = 0;
            } else if (upPressed()) {
                scrollY = 0;
                this.scrollBarPos = 0;
            }
        } else if (state != 4) {
            if (downPressed() && scrollY == firstScrollY) {
                if (lineCount > visibleLines + scrollY) {
                    scrollY++;
                    textY -= textLayout.getLineHeight();
                }
            } else if (upPressed() && scrollY > 0 && scrollY == firstScrollY) {
                scrollY--;
                textY += textLayout.getLineHeight();
            }
        } else {
            if (this.scrollDelay < 10)
                this.scrollDelay++;
            if (downPressed() && this.scrollDelay >= 10) {
                if (lineCount > visibleLines + scrollY) {
                    scrollY++;
                    textY -= textLayout.getLineHeight();
                }
            } else if (upPressed() && this.scrollDelay >= 10 && scrollY > 0) {
                scrollY--;
                textY += textLayout.getLineHeight();
            }
        }
        // The second pass also drops the loading animation when it ends the load.
        if (state == 25) {
            if (loadProgress == 100) {
                state = 7;
                this.backgroundImage = null;
                this.titleImage = null;
                releaseLoadingAnim();
                playSound(1);
            }
            loadStep();
            if (loadProgress < 100)
                loadProgress++;
        }
    }

    /**
     * Moves each image layer left by speed times its LAYER_SPEEDS percentage, doubled in action 11
     * but not in actions 18 to 20. At speed 12 a 50 percent layer drops 6 px per frame. Once the
     * offset passes minus the image width, one width is added back, which keeps it near the range
     * paintGame covers with its copies.
     */
    private void scrollLayers() {
        for (int i = 0; i < this.layerImages.length; i++) {
            if (player.action != 18 && player.action != 19 && player.action != 20) {
                this.layerOffsets[i] -= speed * (player.action == 11 ? 2 : 1) * GameData.LAYER_SPEEDS[i] / 100;
            } else {
                this.layerOffsets[i] -= speed * 1 * GameData.LAYER_SPEEDS[i] / 100;
            }
            if (this.layerOffsets[i] < -this.layerImages[i].getWidth()) {
                this.layerOffsets[i] += this.layerImages[i].getWidth();
            }
        }
    }

    /**
     * Moves the building, mid, far and ground strips left at ground speed, doubled in action 11.
     * Scenery strips restart at x 360, past the right edge of the 240-wide screen, once they pass
     * minus their SCENERY_WIDTHS entry. The ground adds one tile width instead, so its two tiles
     * stay seamless.
     */
    public void scrollGround() {
        if (player.action != 18 && player.action != 19 && player.action != 20) {
            buildingOffset -= speed * (player.action == 11 ? 2 : 1);
            midLayerOffset -= speed * (player.action == 11 ? 2 : 1);
            farLayerOffset -= speed * (player.action == 11 ? 2 : 1);
            this.groundOffset -= speed * (player.action == 11 ? 2 : 1);
        } else {
            buildingOffset -= speed * 1;
            midLayerOffset -= speed * 1;
            farLayerOffset -= speed * 1;
            this.groundOffset -= speed * 1;
        }
        if (buildingOffset < -GameData.SCENERY_WIDTHS[0])
            buildingOffset = 360;
        if (midLayerOffset < -GameData.SCENERY_WIDTHS[1])
            midLayerOffset = 360;
        if (farLayerOffset < -GameData.SCENERY_WIDTHS[2])
            farLayerOffset = 360;
        if (this.groundOffset < -this.groundAnim.getWidth(0))
            this.groundOffset += this.groundAnim.getWidth(0);
    }

    /**
     * Adds this frame's travel to the distance counters, moves speed up the ladder, and recomputes
     * spawnInterval from speed and action.
     */
    private void updateSpeed() {
        if (player.action != 18 && player.action != 19 && player.action != 20) {
            distance += speed * (player.action == 11 ? 2 : 1);
            slowDistance += speed * (player.action == 11 ? 2 : 1);
        } else {
            // In actions 18 to 20, distance grows at twice the speed while slowDistance grows at
            // the speed.
            distance += speed * 2;
            slowDistance += speed * 1;
        }
        if (player.action != 11 && player.action != 18 && player.action != 19 && player.action != 20
                && player.action != 13 && player.action != 9) {
            speedDistance += speed;
        }
        // Below 16, each 6000 of speedDistance moves one rung up. At speed 10 that is 600 frames
        // per rung, so 10 reaches 16 after six rungs.
        if (speedDistance >= 6000 && speed < 16) {
            speedDistance = 0;
            switch (speed) {
                case 10:
                    speed = 11;
                    break;
                case 11:
                    speed = 12;
                    break;
                case 12:
                    speed = 13;
                    break;
                case 13:
                    speed = 14;
                    break;
                case 14:
                    speed = 15;
                    break;
                case 15:
                    speed = 16;
                    break;
                case 16:
                    speed = 19;
                    break;
                default:
                    break;
            }
        } else if (speed < 10 && speedDistance >= 50 && speed >= 3) {
            // After slowDown from 10, speed sits below 10 and gains one per 50 of speedDistance:
            // from 7 it takes 8, 7 and 6 frames to get back to 10. Speed 0 stays at 0 because of
            // the lower bound of 3.
            speed++;
            speedDistance = 0;
        }

        // Formula value: 70 minus three capped terms. With distance 20000, speed 11 and
        // slowDistance 5000 the terms are 15 (16 capped), 5 and 5, giving 45. The switch below
        // overrides it for the listed speeds.
        spawnInterval = (byte) (70 - (distance / 5000 * 4 < 15 ? distance / 5000 * 4 : 15) - ((speed - 10) * 10 < 15 ? (speed - 10) * 5 : 15)
                - (slowDistance / 1000 < 15 ? slowDistance / 1000 : 15));

        // Fixed values by speed: 40, 41 and 43 for speeds 10 to 12. Cases 13 to 16 fall through to
        // case 19, so every speed from 13 to 19 ends at 40, as does 25.
        switch (speed) {
            case 10:
                spawnInterval = 40;
                break;
            case 11:
                spawnInterval = 41;
                break;
            case 12:
                spawnInterval = 43;
                break;
            case 13:
                spawnInterval = 42;
            case 14:
                spawnInterval = 40;
            case 15:
                spawnInterval = 40;
            case 16:
                spawnInterval = 40;
            case 19:
                spawnInterval = 40;
                break;
            case 25:
                spawnInterval = 40;
                break;
            default:
                break;
        }

        // Actions 6 and 7, and speeds below 10, spread spawns out to 120 frames.
        if (player.action == 6 || player.action == 7) {
            spawnInterval = 120;
        }

        if (speed < 10) {
            spawnInterval = 120;
        }
    }

    /**
     * Reads each key once at the top, then acts for the current screen. Most branches clear the
     * key state with flushInput so one press acts once. update calls it twice per tick.
     */
    public void handleInput() {
        boolean proceed = confirmPressed() || firePressed();
        boolean backRequested = backPressed();
        boolean upRequested = upPressed();
        boolean downRequested = downPressed();
        boolean leftRequested = leftPressed();
        boolean rightRequested = rightPressed();
        switch (state) {
            // Sound prompt: proceed turns sound on and back turns it off. Both go on to the title,
            // and only the proceed path starts the title music.
            case 2:
                if (proceed && !transitioning) {
                    soundOn = true;
                    state = 3;
                    loadMenuSprites();
                    applyState();
                    playSound(0);
                } else if (backRequested && !transitioning) {
                    soundOn = false;
                    state = 3;
                    loadMenuSprites();
                    applyState();
                }
                flushInput();
                break;
            // Title: proceed opens the main menu and stops the music.
            case 3:
                if (proceed) {
                    playSound(2);
                    state = 4;
                    applyState();
                    stopSound();
                }
                flushInput();
                break;
            // Main menu. A chosen entry is acted on only once selectDelay, which paintMenu counts
            // down, reaches 0 and the wheel has stopped moving. The cursor and wheel position are
            // saved first so applyState(4) can restore them.
            case 4:
                scrollBarPos = 0;
                if (optionChosen && selectDelay == 0 && menuScrollRemaining == 0) {
                    savedWheelY = menuWheelY;
                    savedOption = selectedOption;
                    lastMenuOption = selectedOption;
                    // Entries 0 to 7 lead to the play intro (6), state 15, the shop menu (28),
                    // stats (31), a sound toggle in place, state 12, state 11 and the exit prompt
                    // (13).
                    switch (selectedOption) {
                        case 0:
                            loadPlayImage();
                            playSound(2);
                            loadPopupSheet();
                            loadProgress = 0;
                            loadingDots = 0;
                            state = 6;
                            applyState();
                            break;
                        case 1:
                            moreGamesVisited = true;
                            playSound(2);
                            state = 15;
                            applyState();
                            break;
                        case 2:
                            playSound(2);
                            state = 28;
                            applyState();
                            break;
                        case 3:
                            playSound(2);
                            state = 31;
                            applyState();
                            break;
                        case 4:
                            soundOn = !soundOn;
                            selectedOption = 4;
                            optionChosen = false;
                            playSound(2);
                            break;
                        case 5:
                            playSound(2);
                            state = 12;
                            applyState();
                            break;
                        case 6:
                            playSound(2);
                            state = 11;
                            applyState();
                            break;
                        case 7:
                            playSound(2);
                            state = 13;
                            applyState();
                            break;
                        default:
                            break;
                    }
                }
                // Wheel animation: it moves 10 px toward its target on each pass.
                if (menuScrollRemaining != 0) {
                    menuWheelY += 10 * (menuScrollRemaining > 0 ? 1 : -1);
                    menuScrollRemaining -= 10 * (menuScrollRemaining > 0 ? 1 : -1);
                }
                if (arrowPress != 0)
                    arrowPress -= (arrowPress > 0 ? 1 : -1);
                // Up moves the cursor, wrapping from 0 to the last entry (24 - 17 = 7). Moving
                // into the upper slot of the window only flips wheelAtTop; moving past it queues a
                // 40 px scroll.
                if (upRequested && !inputLocked && menuScrollRemaining == 0) {
                    scrollDirection = 0;
                    if (selectedOption == 0 && wheelAtTop)
                        menuWheelY = -184;
                    arrowPress = 2;
                    if (selectedOption > 0) {
                        selectedOption--;
                        if (!wheelAtTop) {
                            wheelAtTop = true;
                        } else {
                            menuScrollRemaining += 40;
                        }
                    } else {
                        selectedOption = lastOption - firstOption;
                        if (!wheelAtTop) {
                            wheelAtTop = true;
                        } else {
                            menuScrollRemaining += 40;
                        }
                    }
                } else if (downRequested && !inputLocked && menuScrollRemaining == 0) {
                    // Down mirrors up and wraps the last entry back to 0.
                    scrollDirection = 1;
                    if (selectedOption == lastOption - firstOption && !wheelAtTop)
                        menuWheelY = -104;
                    arrowPress = -2;
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                        if (wheelAtTop) {
                            wheelAtTop = false;
                        } else {
                            menuScrollRemaining -= 40;
                        }
                    } else {
                        selectedOption = 0;
                        if (wheelAtTop) {
                            wheelAtTop = false;
                        } else {
                            menuScrollRemaining -= 40;
                        }
                    }
                } else if (proceed && !inputLocked) {
                    // Proceed marks the entry as chosen and clears the text scroll for the screen
                    // it will open.
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    optionChosen = true;
                }
                flushInput();
                break;
            // Level grid: keys are read directly, and confirm starts the run (7). keyEdge comes
            // from Engine.
            case 5:
                if (rightPressed() && selectedLevel < 9)
                    selectedLevel++;
                if (leftPressed() && selectedLevel > 0)
                    selectedLevel--;
                if (upPressed() && selectedLevel > 1)
                    selectedLevel -= 2;
                if (downPressed() && selectedLevel < 8)
                    selectedLevel += 2;
                if (confirmPressed()) {
                    System.gc();
                    loadStep();
                    state = 7;
                }
                if (backPressed() && canGoBack) {
                    state = 7;
                }
                if (keyEdge)
                    flushInput();
                break;
            // Play intro: back returns to the main menu. Proceed drops the arrows and menu images
            // to free memory and starts the stepped loader (25).
            case 6:
                if (backRequested) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    releasePlayImage();
                    playSound(2);
                    state = 4;
                    applyState();
                    flushInput();
                    break;
                }
                if (proceed) {
                    this.arrowUp = null;
                    this.arrowDown = null;
                    releasePlayImage();
                    playSound(2);
                    state = 25;
                    this.backgroundImage = null;
                    this.titleImage = null;
                    applyState();
                    flushInput();
                }
                break;
            case 7:
                // Continue prompt: proceed spends a continue and resumes the run. It applies
                // blinking invincibility, ends double value and magnet, puts the player back at x
                // 60, calls slowDown once, and moves the chaser back to 5 if it was at 1 or more.
                // Speed then comes from resumeSpeed.
                if (this.continuePrompt) {
                    if (proceed) {
                        invincible = true;
                        blinkTimer = 0;
                        endDoubleValue();
                        endMagnet();
                        crashed = false;
                        PlayerCharacter.screenX = 60;
                        continues--;
                        this.continueTimer = 100;
                        this.continuePrompt = false;
                        slowDown();
                        this.caught = false;
                        fallCountdown = -1;
                        this.chaserRetreating = false;
                        if (chaserX >= 1)
                            chaserX = 5;
                        gameOver = false;
                        chaserAnim.setSequence(0);
                        flushInput();
                        player.action = 0;
                        state = 7;
                        speed = resumeSpeed;
                        resumeSpeed = 10;
                    }
                    break;
                }
                // Back: while the tutorial prompt shows, it declines the prompt and marks the
                // tutorial done; otherwise it pauses the run (14).
                if (backRequested) {
                    if (promptIndex < promptCount) {
                        promptIndex = promptCount;
                        tutorialMode = false;
                        tutorialDone = true;
                    } else if (promptIndex >= promptCount) {
                        state = 14;
                        stopSound();
                        playSound(2);
                        applyState();
                    }
                    flushInput();
                    break;
                }
                // Proceed on the prompt moves promptIndex past the only entry and keeps the
                // tutorial on; on a tip it dismisses the tip.
                if (proceed && (promptIndex < promptCount || tipShowing)) {
                    promptIndex++;
                    if (tipShowing) {
                        tipShowing = false;
                    }
                    flushInput();
                    break;
                }
                // The run's controls are read only when nothing covers the run.
                if (!gameOver && promptIndex >= promptCount && !tipShowing) {
                    updateRunState();
                }
                break;
            // Leaderboard menu: entries are strings 67 and 68, which open the stats screen (31) or
            // the leaderboard loader (29).
            case 9:
                if (upRequested && !inputLocked) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                } else if (downRequested && !inputLocked) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                }
                if (proceed && !inputLocked && !transitioning) {
                    loadMenuSprites();
                    switch (selectedOption + 67) {
                        case 67:
                            state = 31;
                            leftSoftKey = 0;
                            rightSoftKey = 12;
                            applyState();
                            break;
                        case 68:
                            state = 29;
                            loadingTicks = 0;
                            leftSoftKey = 0;
                            rightSoftKey = 12;
                            applyState();
                            break;
                        default:
                            break;
                    }
                }
                if (backRequested && !transitioning) {
                    scrollY = 0;
                    textY = 0;
                    scrollBarPos = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                }
                flushInput();
                break;
            case 11:
                debugLog("scrollY    ===> " + scrollY);
                if (backRequested && !transitioning) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                    flushInput();
                }
                if (!upRequested && !downRequested && firePressed() && scrollY > 45) {
                    platformRequest("http://www.publisher.example/privacy-mobile");
                    flushInput();
                }
                break;
            case 12:
                if (backRequested && !transitioning) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                    flushInput();
                }
                break;
            // Exit prompt: proceed frees resources and saves through setAppState(3); back returns
            // to the main menu.
            case 13:
                if (proceed && !transitioning) {
                    playSound(2);
                    setAppState(3);
                } else if (backRequested && !transitioning) {
                    playSound(2);
                    state = 4;
                    applyState();
                }
                flushInput();
                break;
            // Pause menu: entry 0 resumes the run with its music and entry 1 toggles sound. Back
            // leaves for the main menu, whose applyState releases the run.
            case 14:
                if (upRequested && !inputLocked) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                } else if (downRequested && !inputLocked) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                }
                if (proceed && !inputLocked) {
                    switch (selectedOption + 31) {
                        case 31:
                            releasePlayImage();
                            state = 7;
                            this.backgroundImage = null;
                            this.titleImage = null;
                            playSound(1);
                            leftSoftKey = 0;
                            rightSoftKey = 7;
                            break;
                        case 32:
                            soundOn = !soundOn;
                            playSound(2);
                            break;
                        default:
                            break;
                    }
                }
                if (backRequested) {
                    scrollY = 0;
                    textY = 0;
                    scrollBarPos = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                }
                flushInput();
                break;
            // Only back acts here; proceed just clears the input.
            case 15:
                if (proceed && !inputLocked && !transitioning) {
                    flushInput();
                }
                if (backRequested && !transitioning) {
                    scrollY = 0;
                    textY = 0;
                    scrollBarPos = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                    flushInput();
                }
                break;
            // Back from states 20 and 21 returns to state 15 with the menu sprites loaded.
            case 20:
                if (backRequested) {
                    loadMenuSprites();
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    playSound(2);
                    state = 15;
                    applyState();
                    flushInput();
                }
                break;
            case 21:
                if (backRequested) {
                    loadMenuSprites();
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    resetMoreGames();
                    releaseMoreGamesAnim();
                    playSound(2);
                    state = 15;
                    applyState();
                    flushInput();
                }
                break;
            // State 22: back returns to the main menu, and proceed starts the stepped loader.
            case 22:
                if (backRequested) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    releasePlayImage();
                    state = 4;
                    applyState();
                    flushInput();
                    break;
                }
                if (proceed) {
                    releasePlayImage();
                    state = 25;
                    applyState();
                    flushInput();
                }
                break;
            // Item shop: left and right cycle through the four items. A purchase needs the full
            // price, adds one to the stock and saves at once. The prices 2000, 1000, 1000 and 800
            // match the labels paintInfoScreen draws.
            case 23:
                scrollBarPos = 0;
                if (leftRequested && !inputLocked) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = 3;
                    }
                    flushInput();
                } else if (rightRequested && !inputLocked) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    if (selectedOption < 3) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                    flushInput();
                }
                if (backRequested) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    playSound(2);
                    state = 28;
                    applyState();
                    flushInput();
                    break;
                }
                if (proceed) {
                    switch (selectedOption) {
                        case 0:
                            if (totalCoins >= 2000) {
                                maskStock++;
                                totalCoins -= 2000;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 1:
                            if (totalCoins >= 1000) {
                                skatesStock++;
                                totalCoins -= 1000;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 2:
                            if (totalCoins >= 1000) {
                                gliderStock++;
                                totalCoins -= 1000;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 3:
                            if (totalCoins >= 800) {
                                bikeStock++;
                                totalCoins -= 800;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        default:
                            break;
                    }
                    flushInput();
                }
                break;
            // Game over: proceed starts a new run through the loader from 0; back returns to the
            // main menu.
            case 24:
                if (proceed) {
                    loadProgress = 0;
                    loadingDots = 0;
                    this.backgroundImage = null;
                    this.titleImage = null;
                    state = 25;
                    playSound(2);
                    applyState();
                    flushInput();
                }
                if (backRequested) {
                    playSound(2);
                    state = 4;
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    applyState();
                    flushInput();
                }
                break;
            // Score prompt: proceed opens the score page, and both proceed and back return to the
            // main menu.
            case 26:
                if (proceed) {
                    playSound(2);
                    postScore();
                }
                if (proceed || backRequested) {
                    playSound(2);
                    state = 4;
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    applyState();
                }
                flushInput();
                break;
            // Upgrades: six rows 60 px apart, three of them visible. The cursor moves inside the
            // window (0, 60, 120), and the list scrolls once the cursor is at an edge; down from
            // row 2 with the cursor at 120 moves the list to -60. Wrapping at either end resets
            // both.
            case 27:
                scrollBarPos = 0;
                if (upRequested && !inputLocked) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    if (selectedOption > 0) {
                        selectedOption--;
                        if (selectedOption < 3 && this.upgradeCursorY == 0) {
                            this.upgradeListY += 60;
                        } else {
                            this.upgradeCursorY -= 60;
                        }
                    } else {
                        selectedOption = 5;
                        this.upgradeCursorY = 120;
                        this.upgradeListY = -180;
                    }
                    flushInput();
                } else if (downRequested && !inputLocked) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    if (selectedOption < 5) {
                        selectedOption++;
                        if (selectedOption >= 3 && this.upgradeCursorY == 120) {
                            this.upgradeListY -= 60;
                        } else {
                            this.upgradeCursorY += 60;
                        }
                    } else {
                        selectedOption = 0;
                        this.upgradeCursorY = 0;
                        this.upgradeListY = 0;
                    }
                    flushInput();
                }
                if (backRequested) {
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    state = 28;
                    applyState();
                    flushInput();
                    break;
                }
                // Buying raises the level by one when it is below 5 and the wallet covers the cost
                // for the current level, then saves.
                if (proceed) {
                    switch (selectedOption) {
                        case 0:
                            if (maskLevel < 5 && totalCoins >= GameData.MASK_UPGRADE_COSTS[maskLevel]) {
                                totalCoins -= GameData.MASK_UPGRADE_COSTS[maskLevel];
                                maskLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 1:
                            if (skatesLevel < 5 && totalCoins >= GameData.SKATES_UPGRADE_COSTS[skatesLevel]) {
                                totalCoins -= GameData.SKATES_UPGRADE_COSTS[skatesLevel];
                                skatesLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 2:
                            if (gliderLevel < 5 && totalCoins >= GameData.GLIDER_UPGRADE_COSTS[gliderLevel]) {
                                totalCoins -= GameData.GLIDER_UPGRADE_COSTS[gliderLevel];
                                gliderLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 3:
                            if (magnetLevel < 5 && totalCoins >= GameData.MAGNET_UPGRADE_COSTS[magnetLevel]) {
                                totalCoins -= GameData.MAGNET_UPGRADE_COSTS[magnetLevel];
                                magnetLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 4:
                            if (bikeLevel < 5 && totalCoins >= GameData.BIKE_UPGRADE_COSTS[bikeLevel]) {
                                totalCoins -= GameData.BIKE_UPGRADE_COSTS[bikeLevel];
                                bikeLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        case 5:
                            if (doubleValueLevel < 5 && totalCoins >= GameData.DOUBLE_VALUE_UPGRADE_COSTS[doubleValueLevel]) {
                                totalCoins -= GameData.DOUBLE_VALUE_UPGRADE_COSTS[doubleValueLevel];
                                doubleValueLevel++;
                                playSound(2);
                                accessSaveBlock(1);
                            }
                            break;
                        default:
                            break;
                    }
                    flushInput();
                }
                break;
            // Shop menu: strings 40 and 41 open the item shop (23) or the upgrades (27).
            case 28:
                if (upRequested && !inputLocked) {
                    if (selectedOption > 0) {
                        selectedOption--;
                    } else {
                        selectedOption = lastOption - firstOption;
                    }
                } else if (downRequested && !inputLocked) {
                    if (selectedOption < lastOption - firstOption) {
                        selectedOption++;
                    } else {
                        selectedOption = 0;
                    }
                }
                if (proceed && !inputLocked && !transitioning) {
                    loadMenuSprites();
                    switch (selectedOption + 40) {
                        case 40:
                            playSound(2);
                            state = 23;
                            rightSoftKey = 12;
                            applyState();
                            break;
                        case 41:
                            playSound(2);
                            state = 27;
                            leftSoftKey = 0;
                            rightSoftKey = 12;
                            applyState();
                            break;
                        default:
                            break;
                    }
                }
                if (backRequested && !transitioning) {
                    scrollY = 0;
                    textY = 0;
                    scrollBarPos = 0;
                    playSound(2);
                    state = 4;
                    applyState();
                }
                flushInput();
                break;
            case 29:
                if (backRequested) {
                    // Bumping requestId means a fetch still in flight will neither switch the
                    // screen nor set requestDone when it finishes.
                    requestId++;
                    state = 4;
                    applyState();
                }
                flushInput();
                break;
            // Leaderboard: back returns to the leaderboard menu (9).
            case 30:
                if (backRequested) {
                    state = 9;
                    applyState();
                }
                flushInput();
                break;
            // Stats: back returns to the main menu with its sprites loaded.
            case 31:
                if (backRequested) {
                    loadMenuSprites();
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    state = 4;
                    applyState();
                    flushInput();
                }
                break;
            // Leaderboard info: back returns to the leaderboard menu.
            case 32:
                if (backRequested) {
                    loadMenuSprites();
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    state = 9;
                    applyState();
                    flushInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns keys into player actions during a run: jumps, slides, powers, the fight window and
     * idling. It runs once per input pass, so twice per tick.
     */
    public void updateRunState() {
        // The list covers every value from 0 to 23, so only an out-of-range action is reset to 0.
        if (player.action != 0 && player.action != 17 && player.action != 1 && player.action != 23 && player.action != 22
                && player.action != 3 && player.action != 6 && player.action != 4 && player.action != 7 && player.action != 5
                && player.action != 15 && player.action != 8 && player.action != 13 && player.action != 12 && player.action != 14
                && player.action != 11 && player.action != 18 && player.action != 19 && player.action != 20 && player.action != 9
                && player.action != 10 && player.action != 16 && player.action != 2 && player.action != 21) {
            player.action = 0;
        }
        // From running (0) or idling (17), up or jump starts action 1, or action 23 when a type 10
        // obstacle is between x 20 and 200. Down or slide starts action 2.
        if (player.action == 0 || player.action == 17) {
            if (upPressed() || jumpPressed()) {
                player.action = 1;
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    if (obstacle.type == 10 && obstacle.x <= 200 && obstacle.x >= 20) {
                        player.action = 23;
                        break;
                    }
                }
                flushInput();
            } else if (downPressed() || slidePressed()) {
                player.action = 2;
                flushInput();
            }
        }
        // A second jump press during 1 or 23 turns the action into 22. The flushInput above keeps
        // the first press from counting twice.
        if (player.action == 1 && (upPressed() || jumpPressed())) {
            player.action = 22;
            flushInput();
        }
        if (player.action == 23 && (upPressed() || jumpPressed())) {
            player.action = 22;
            flushInput();
        }
        // During action 9 a jump press gives action 10.
        if (player.action == 9 && (upPressed() || jumpPressed())) {
            player.action = 10;
            flushInput();
        }
        if (player.action == 13) {
            if (!upPressed() && !jumpPressed()) {
                // In action 13, up raises jumpHeight and down lowers it, 3 per frame, within 120 to
                // 180.
                if ((downPressed() || slidePressed()) && PlayerCharacter.jumpHeight > 120) {
                    PlayerCharacter.jumpHeight -= 3;
                }
            } else if (PlayerCharacter.jumpHeight < 180) {
                PlayerCharacter.jumpHeight += 3;
            }
        }
        // Powers start only from actions 0 or 17 and need tutorialDone and stock. Each one sets
        // powerUsed, powerTime -1 and boostTimer 200, which pushes the chaser back. Pressing key
        // 20 or left sets powerUsed without using anything, which locks the keys until the
        // cooldown ends.
        if (player.action == 0 || player.action == 17) {
            if (holdPowerPressed()) {
                powerUsed = true;
            }
            if (skatesKeyPressed() && tutorialDone) {
                if (skatesStock > 0 && !powerUsed) {
                    player.action = 18;
                    powerTime = -1;
                    savedSpeed = speed;
                    boostTimer = 200;
                    // Skates (18) climb three rungs: 10 to 13, 11 to 14, 12 to 15, 13 to 16, and
                    // 14 or more to 19.
                    switch (speed) {
                        case 10:
                            speed = 13;
                            break;
                        case 11:
                            speed = 14;
                            break;
                        case 12:
                            speed = 15;
                            break;
                        case 13:
                            speed = 16;
                            break;
                        case 14:
                            speed = 19;
                            break;
                        case 15:
                            speed = 19;
                            break;
                        case 16:
                            speed = 19;
                            break;
                        case 19:
                            speed = 19;
                            break;
                        default:
                            break;
                    }
                    skatesStock--;
                    powerUsed = true;
                    flushInput();
                }
            } else if (maskKeyPressed() && !powerUsed && tutorialDone) {
                // Mask (11) sets speed 19 regardless of the current rung.
                if (maskStock > 0) {
                    player.action = 11;
                    powerTime = -1;
                    savedSpeed = speed;
                    speed = 19;
                    maskStock--;
                    powerUsed = true;
                    boostTimer = 200;
                    flushInput();
                }
            } else if (gliderKeyPressed() && !powerUsed && tutorialDone) {
                if (gliderStock > 0) {
                    powerTime = -1;
                    player.action = 12;
                    gliderStock--;
                    powerUsed = true;
                    savedSpeed = speed;
                    // Glider (12) climbs two rungs: 10 to 12 up to 14 to 16, and 15 or more to 19.
                    switch (speed) {
                        case 10:
                            speed = 12;
                            break;
                        case 11:
                            speed = 13;
                            break;
                        case 12:
                            speed = 14;
                            break;
                        case 13:
                            speed = 15;
                            break;
                        case 14:
                            speed = 16;
                            break;
                        case 15:
                            speed = 19;
                            break;
                        case 16:
                            speed = 19;
                            break;
                        case 19:
                            speed = 19;
                            break;
                        default:
                            break;
                    }
                    flushInput();
                }
            } else if (bikeKeyPressed() && !powerUsed && tutorialDone && bikeStock > 0) {
                // Bike (9) sets speed 25 and counts a use. It clears the way ahead: obstacles of
                // the listed ground types beyond x 245 are removed, and types 9, 10 and 13 are
                // removed while the train is beyond x 240, or otherwise when they are beyond 245.
                powerTime = -1;
                player.action = 9;
                PlayerCharacter.animator.setSequence(8);
                PlayerCharacter.animator.setFrame(5);
                savedSpeed = speed;
                bikeUses++;
                speed = 25;
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    if (obstacle.type != 13 && obstacle.type != 10 && obstacle.type != 9) {
                        if ((obstacle.type == 0 || obstacle.type == 1 || obstacle.type == 2 || obstacle.type == 3
                                || obstacle.type == 4 || obstacle.type == 12 || obstacle.type == 18 || obstacle.type == 19)
                                && obstacle.x > 245) {
                            obstacles.removeElementAt(i);
                            i--;
                        }
                    } else if (trainAnim.getX() > 240) {
                        obstacles.removeElementAt(i);
                        i--;
                    } else if (obstacle.x > 245) {
                        obstacles.removeElementAt(i);
                        i--;
                    }
                }
                boostTimer = 200;
                bikeStock--;
                powerUsed = true;
                flushInput();
            }
        }
        // On skates, up or jump gives action 19 and down or slide gives action 20.
        if (player.action == 18) {
            if (!upPressed() && !jumpPressed()) {
                if (downPressed() || slidePressed()) {
                    player.action = 20;
                    flushInput();
                }
            } else {
                player.action = 19;
                flushInput();
            }
        }
        // Fight window: during the first four animation frames, the fight key sets choice 1, stops
        // the counter and shows the message for 20 frames, while any other key sets choice 2. If
        // the counter is still running after more than 8 passes, about five ticks, and the
        // animation is at frame 4 or later, the fight resolves to action 4 with slowDown when the
        // chaser is at -5 or less, otherwise to action 7.
        if (player.action == 5) {
            if (PlayerCharacter.animator.getFrameIndex() < 4 && fightChoice == 0) {
                if (fightPressed()) {
                    fightChoice = 1;
                    fightCounter = -1;
                    messageTimer = 20;
                    fightStarted = true;
                } else if (keyEdge) {
                    fightChoice = 2;
                }
            }
            if (fightCounter >= 0) {
                fightCounter++;
            }
            if (fightCounter > 8 && PlayerCharacter.animator.getFrameIndex() >= 4) {
                messageTimer = 20;
                fightCounter = -1;
                if (chaserX <= -5) {
                    player.action = 4;
                    PlayerCharacter.animator.setSequence(10);
                    PlayerCharacter.animator.setFrame(5);
                    slowDown();
                } else {
                    player.action = 7;
                    PlayerCharacter.animator.setSequence(22);
                    PlayerCharacter.animator.setFrame(5);
                }
            }
            flushInput();
        }
        // Idling: after 500 frames in action 0 the player switches to action 17.
        if (player.action == 0) {
            if (idleCounter >= 500) {
                player.action = 17;
                idleCounter = 0;
            } else {
                idleCounter++;
            }
        }
    }

    private void releaseLoadingAnim() {
        loadingAnim = null;
    }

    /**
     * Loads only the menu images that are missing and points activeMenuSheet at mainMenuSheet,
     * which may still be null. Callers pair it with loadMenuSprites, which loads the sheet and
     * sets the pointer again.
     */
    private void loadMenuArt() {
        activeMenuSheet = mainMenuSheet;
        if (backgroundImage == null) {
            backgroundImage = Resources.getImage(27648);
        }
        if (titleImage == null) {
            titleImage = Resources.getImage(2050);
        }
        if (arrowDown == null) {
            arrowDown = Resources.getImage(1042);
        }
        if (arrowUp == null) {
            arrowUp = Resources.getImage(1049);
        }
    }

    private void loadPopupSheet() {
        popupSheet = Resources.loadSheet(16384);
        popupSheet.load(Resources.loadBytes(16385));
    }

    private void releaseBackground() {
        backgroundImage = null;
        loadingAnim = null;
    }

    // Loads the run's resources in steps while the loading screen counts up.
    private void loadStep() {
        // These resets run on every call, which means for every progress value. Tips, prompts, run
        // stats and invincibility therefore start clean whichever step is reached, and they apply
        // as well when loadWorld ends through this method.
        invincible = false;
        blinkTimer = 0;
        crashed = false;
        shopSheet = null;
        mainMenuSheet = null;
        activeMenuSheet = null;
        rightSoftKey = 7;
        idleCounter = 400;
        for (int i = 0; i < tipsShown.length; i++) {
            tipsShown[i] = 0;
        }
        tipIndex = 0;
        tipShowing = false;
        pendingTip = false;
        // Runs started again from the game-over screen keep tutorialDone. Runs started from the
        // main menu come after applyState(4) has cleared it, so they show the prompt.
        if (tutorialDone) {
            tutorialMode = false;
        } else {
            promptIndex = 0;
            tutorialMode = true;
        }
        enemiesDefeated = 0;
        bonusCount = 0;
        doubleValueUses = 0;
        magnetUses = 0;
        bikeUses = 0;
        tutorialStep = -1;
        continuePrompt = false;
        // Steps must stay in this order: 10 releases the previous run, 20 creates the player that
        // 95 reads, and 60 loads obstacleSheet and effectSheet before 70 builds dustAnim on
        // effectSheet.
        switch (loadProgress) {
            case 10:
                resumeSpeed = 10;
                releaseWorld();
                clearMenuSprite();
                break;
            case 20:
                if (tokenImage == null) {
                    tokenImage = Resources.getImage(3072);
                }
                powerCooldown = 0;
                powerUsed = false;
                fightChoice = 0;
                deathCause = -1;
                player = new PlayerCharacter();
                speed = 10;
                gameOver = false;
                lastObstacleType = -1;
                break;
            case 30:
                pickups = new Vector(0, 0);
                fallCountdown = -1;
                chaserRetreating = false;
                break;
            case 40:
                buildingOffset = 600;
                farLayerOffset = 0;
                midLayerOffset = 0;
                chaserX = 5;
                caught = false;
                powerTime = 0;
                distanceSinceBonus = 0;
                speedDistance = 0;
                slowDistance = 0;
                distance = 0;
                coins = 0;
                break;
            case 50:
                fightSheet = Resources.loadSheet(12290);
                fightSheet.load(Resources.loadBytes(12293));
                fightAnim = new Animation(fightSheet);
                fightAnim.setSequence(0);
                break;
            case 60:
                obstacles = null;
                obstacles = new Vector(0, 0);
                spawnTimer = 0;
                spawnInterval = 120;
                message = "";
                obstacleSheet = Resources.loadSheet(11265);
                obstacleSheet.load(Resources.loadBytes(11267));
                hitSheet = Resources.loadSheet(24577);
                hitSheet.load(Resources.loadBytes(24580));
                smashSheet = Resources.loadSheet(24578);
                smashSheet.load(Resources.loadBytes(24581));
                crashSheet = Resources.loadSheet(24576);
                crashSheet.load(Resources.loadBytes(24579));
                // The crash and smash animations start on their last frame and off screen at (480,
                // 480), so nothing shows until a collision resets their sequence.
                crashAnim = new Animation();
                crashAnim.setSheet(crashSheet);
                crashAnim.setSequence(0);
                crashAnim.setFrame(crashAnim.getFrameCount() - 1);
                crashAnim.setX(480);
                crashAnim.setY(480);
                smashAnim = new Animation();
                smashAnim.setSheet(crashSheet);
                smashAnim.setSequence(0);
                smashAnim.setFrame(smashAnim.getFrameCount() - 1);
                smashAnim.setX(480);
                smashAnim.setY(480);
                effectSheet = Resources.loadSheet(20481);
                effectSheet.load(Resources.loadBytes(20483));
                sparkAnim = new Animation(effectSheet);
                sparkAnim.setSequence(1);
                glowAnim = new Animation(effectSheet);
                glowAnim.setSequence(0);
                obstacleFxAnim = new Animation(obstacleSheet);
                obstacleFxAnim.setSequence(17);
                burstAnim = new Animation(effectSheet);
                burstAnim.setSequence(3);
                flashAnim = new Animation(effectSheet);
                flashAnim.setSequence(9);
                trailAnim = new Animation(effectSheet);
                trailAnim.setSequence(2);
                pickupFxAnim = new Animation(effectSheet);
                pickupFxAnim.setSequence(7);
                // A single image layer, so scrollLayers and paintGame each loop once over it.
                layerImages = new Image[1];
                layerOffsets = new int[layerImages.length];
                for (int i = 0; i < layerImages.length; i++) {
                    layerImages[i] = Resources.getImage(12296 + i);
                    layerOffsets[i] = 0;
                }
                groundSheet = Resources.loadSheet(21504);
                groundSheet.load(Resources.loadBytes(21505));
                groundAnim = new Animation(groundSheet);
                groundAnim.setSequence(0);
                groundOffset = 0;
                break;
            case 70:
                dustAnim = new Animation(effectSheet);
                dustAnim.setSequence(0);
                chaserSheet = Resources.loadSheet(11264);
                chaserSheet.load(Resources.loadBytes(11266));
                chaserAnim = new Animation(chaserSheet);
                chaserAnim.setSequence(0);
                chaserShadowAnim = new Animation(chaserSheet);
                chaserShadowAnim.setSequence(5);
                break;
            case 80:
                buildingSheets = new SpriteSet[26];
                for (int i = 0; i < buildingSheets.length; i++) {
                    buildingSheets[i] = Resources.loadSheet(14336 + i);
                    buildingSheets[i].load(Resources.loadBytes(14362 + i));
                }
                scenerySheets = new SpriteSet[13];
                for (int i = 0; i < scenerySheets.length; i++) {
                    scenerySheets[i] = Resources.loadSheet(15360 + i);
                    scenerySheets[i].load(Resources.loadBytes(15373 + i));
                }
                break;
            case 95:
                loadPopupSheet();
                hudSheet = Resources.loadSheet(12289);
                hudSheet.load(Resources.loadBytes(12292));
                powerIconSheet = Resources.loadSheet(12288);
                powerIconSheet.load(Resources.loadBytes(12291));
                doubleValueBadge = new Animation(powerIconSheet);
                doubleValueBadge.setSequence(0);
                doubleValueBadge.setX(240);
                doubleValueBadge.setY(47);
                magnetIcon = new Animation(powerIconSheet);
                magnetIcon.setSequence(2);
                magnetIcon.setX(240);
                magnetIcon.setY(47);
                doubleValueIcon = new Animation(powerIconSheet);
                doubleValueIcon.setSequence(5);
                doubleValueIcon.setX(240);
                doubleValueIcon.setY(47);
                powerTimerIcon = new Animation(powerIconSheet);
                powerTimerIcon.setSequence(2);
                powerTimerIcon.setX(333);
                powerTimerIcon.setY(79);
                // Power durations are taken from the upgrade levels at load time.
                player.gliderTime = GameData.GLIDER_TIMES[gliderLevel];
                player.skatesTime = GameData.SKATES_TIMES[skatesLevel];
                player.maskTime = GameData.MASK_TIMES[maskLevel];
                player.bikeTime = GameData.BIKE_TIMES[bikeLevel];
                boostTimer = 0;
                loadTrain();
                loadFlyer();
                // In the tutorial the powers start locked: powerUsed is set with a cooldown of 0.
                // paintGame first lifts the cooldown to 40 and then counts to 300, which takes 261
                // frames.
                if (tutorialMode) {
                    powerCooldown = 0;
                    powerUsed = true;
                }
                // Clears any double value or magnet left over from the previous run, since those
                // fields are static.
                endDoubleValue();
                endMagnet();
                break;
            default:
                break;
        }
    }

    /**
     * This loads the whole world in one call, for a start straight into a run, instead of in the
     * stepped loadStep. Its last step (popup, HUD, power icons and times, train and flyer) is
     * loadStep's case 95.
     */
    private void loadWorld() {
        rightSoftKey = 7;
        releaseWorld();
        clearMenuSprite();
        fightChoice = 0;
        deathCause = -1;
        player = new PlayerCharacter();
        speed = 10;
        gameOver = false;
        lastObstacleType = -1;
        pickups = new Vector(0, 0);
        fallCountdown = -1;
        chaserRetreating = false;
        buildingOffset = 600;
        farLayerOffset = 0;
        midLayerOffset = 0;
        chaserX = 5;
        caught = false;
        powerTime = 0;
        distanceSinceBonus = 0;
        speedDistance = 0;
        slowDistance = 0;
        distance = 0;
        coins = 0;
        fightSheet = Resources.loadSheet(12290);
        fightSheet.load(Resources.loadBytes(12293));
        fightAnim = new Animation(fightSheet);
        fightAnim.setSequence(0);
        obstacles = null;
        obstacles = new Vector(0, 0);
        spawnTimer = 0;
        spawnInterval = 120;
        message = "";
        obstacleSheet = Resources.loadSheet(11265);
        obstacleSheet.load(Resources.loadBytes(11267));
        hitSheet = Resources.loadSheet(24577);
        hitSheet.load(Resources.loadBytes(24580));
        smashSheet = Resources.loadSheet(24578);
        smashSheet.load(Resources.loadBytes(24581));
        crashSheet = Resources.loadSheet(24576);
        crashSheet.load(Resources.loadBytes(24579));
        crashAnim = new Animation();
        crashAnim.setSheet(crashSheet);
        crashAnim.setSequence(0);
        crashAnim.setFrame(crashAnim.getFrameCount() - 1);
        crashAnim.setX(480);
        crashAnim.setY(480);
        smashAnim = new Animation();
        smashAnim.setSheet(crashSheet);
        smashAnim.setSequence(0);
        smashAnim.setFrame(smashAnim.getFrameCount() - 1);
        smashAnim.setX(480);
        smashAnim.setY(480);
        effectSheet = Resources.loadSheet(20481);
        effectSheet.load(Resources.loadBytes(20483));
        sparkAnim = new Animation(effectSheet);
        sparkAnim.setSequence(1);
        glowAnim = new Animation(effectSheet);
        glowAnim.setSequence(0);
        obstacleFxAnim = new Animation(obstacleSheet);
        obstacleFxAnim.setSequence(17);
        burstAnim = new Animation(effectSheet);
        burstAnim.setSequence(3);
        flashAnim = new Animation(effectSheet);
        flashAnim.setSequence(9);
        trailAnim = new Animation(effectSheet);
        trailAnim.setSequence(2);
        dustAnim = new Animation(effectSheet);
        dustAnim.setSequence(0);
        pickupFxAnim = new Animation(effectSheet);
        pickupFxAnim.setSequence(7);
        if (tokenImage == null) {
            tokenImage = Resources.getImage(3072);
        }
        layerImages = new Image[1];
        layerOffsets = new int[layerImages.length];
        for (int i = 0; i < layerImages.length; i++) {
            layerImages[i] = Resources.getImage(12296 + i);
            layerOffsets[i] = 0;
        }
        groundSheet = Resources.loadSheet(21504);
        groundSheet.load(Resources.loadBytes(21505));
        groundAnim = new Animation(groundSheet);
        groundAnim.setSequence(0);
        groundOffset = 0;
        chaserSheet = Resources.loadSheet(11264);
        chaserSheet.load(Resources.loadBytes(11266));
        chaserAnim = new Animation(chaserSheet);
        chaserAnim.setSequence(0);
        chaserShadowAnim = new Animation(chaserSheet);
        chaserShadowAnim.setSequence(5);
        buildingSheets = new SpriteSet[26];
        for (int i = 0; i < buildingSheets.length; i++) {
            buildingSheets[i] = Resources.loadSheet(14336 + i);
            buildingSheets[i].load(Resources.loadBytes(14362 + i));
        }
        scenerySheets = new SpriteSet[13];
        for (int i = 0; i < scenerySheets.length; i++) {
            scenerySheets[i] = Resources.loadSheet(15360 + i);
            scenerySheets[i].load(Resources.loadBytes(15373 + i));
        }
        hudSheet = Resources.loadSheet(12289);
        hudSheet.load(Resources.loadBytes(12292));
        // Sets progress to 95 so the final loadStep call performs case 95. Its reset block also
        // runs, clearing tips, prompts and run stats as the stepped loader does.
        loadProgress = 95;
        loadStep();
    }

    /**
     * This drops every run reference so the memory can be reclaimed. It also clears GameScreen's
     * static animations, so nothing may use player or obstacles after this call.
     */
    private void releaseWorld() {
        trainActive = false;
        trainAnim = null;
        trainSheet = null;
        groundSheet = null;
        groundAnim = null;
        flyerSheet = null;
        flyerAnim = null;
        hudSheet = null;
        powerIconSheet = null;
        doubleValueBadge = null;
        magnetIcon = null;
        doubleValueIcon = null;
        powerTimerIcon = null;
        for (int i = 0; i < tipsShown.length; i++) {
            tipsShown[i] = 0;
        }
        tipIndex = 0;
        tipShowing = false;
        pendingTip = false;
        PlayerCharacter.spriteSet = null;
        PlayerCharacter.animator = null;
        PlayerCharacter.shadowAnimator = null;
        player = null;
        obstacles = null;
        obstacleSheet = null;
        hitSheet = null;
        smashSheet = null;
        crashAnim = null;
        smashAnim = null;
        crashSheet = null;
        effectSheet = null;
        sparkAnim = null;
        layerImages = null;
        buildingSheets = null;
        glowAnim = null;
        obstacleFxAnim = null;
        burstAnim = null;
        flashAnim = null;
        trailAnim = null;
        dustAnim = null;
        pickupFxAnim = null;
        pickups = null;
        chaserAnim = null;
        chaserShadowAnim = null;
        chaserSheet = null;
        fightSheet = null;
        fightAnim = null;
        overlayImage = null;
        scenerySheets = null;
        popupSheet = null;
        System.gc();
    }

    /**
     * Called instead of spawnObstacle while the tutorial runs. It spawns a type 4 obstacle, then a
     * Pickup(0), then each type in tutorialSequence. With two entries, steps 1 and 2 spawn types 0
     * and 9, and later calls add nothing because tutorialStep stays at 3.
     */
    public void spawnTutorialObstacle() {
        if (tutorialStep == -1) {
            obstacles.addElement(new Obstacle(320, (byte) 4, obstacleSheet));
            tutorialStep++;
        } else if (tutorialStep == 0) {
            pickups.addElement(new Pickup(0));
            tutorialStep++;
        } else if (tutorialStep <= tutorialSequence.length) {
            byte type = tutorialSequence[tutorialStep - 1];
            this.lastObstacleType = type;
            obstacles.addElement(new Obstacle(320, type, obstacleSheet));
            tutorialStep++;
        }
    }

    /**
     * Chooses and adds the next obstacle at x 320, or starts a train (type 13) or a rail chain
     * (type 14).
     */
    public void spawnObstacle() {
        // No spawn in action 13 once powerTime exceeds gliderTime - 500, nor in action 11 once
        // powerTime is positive.
        if (player.action == 13 && powerTime > player.gliderTime - 500) {
            return;
        }
        if (player.action == 11 && powerTime > 0) {
            return;
        }
        // During skates with powerTime above 0, the powered table is used instead.
        if (player.action != 18 && player.action != 19 && player.action != 20 || powerTime <= 0) {
            // Each loop starts from the previous type, so it draws at least once and repeats until
            // the type differs. Off the bike, types 9, 10, 13 and 14 are also refused in actions
            // 12 to 14. On the bike (9, 10), types 0, 9, 10 and 13 to 17 are refused. Speeds with
            // no case, such as 25 or anything below 10, keep the previous type, and -1 spawns
            // nothing.
            byte type = this.lastObstacleType;
            switch (speed) {
                case 10:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_10[randomInt(0, GameData.SPAWNS_10.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_10[randomInt(0, GameData.SPAWNS_10.length - 1)]) {}
                    break;
                case 11:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_11[randomInt(0, GameData.SPAWNS_11.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_11[randomInt(0, GameData.SPAWNS_11.length - 1)]) {}
                    break;
                case 12:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_12[randomInt(0, GameData.SPAWNS_12.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_12[randomInt(0, GameData.SPAWNS_12.length - 1)]) {}
                    break;
                case 13:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_13[randomInt(0, GameData.SPAWNS_13.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_13[randomInt(0, GameData.SPAWNS_13.length - 1)]) {}
                    break;
                case 14:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_14[randomInt(0, GameData.SPAWNS_14.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_14[randomInt(0, GameData.SPAWNS_14.length - 1)]) {}
                    break;
                case 15:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_15[randomInt(0, GameData.SPAWNS_15.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_15[randomInt(0, GameData.SPAWNS_15.length - 1)]) {}
                    break;
                case 16:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_16[randomInt(0, GameData.SPAWNS_16.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_16[randomInt(0, GameData.SPAWNS_16.length - 1)]) {}
                    break;
                case 19:
                    if (player.action != 9 && player.action != 10) {
                        for (; this.lastObstacleType == type || (type == 9 || type == 10 || type == 13 || type == 14)
                                && (player.action == 13 || player.action == 12 || player.action == 14); type = GameData.SPAWNS_19[randomInt(0, GameData.SPAWNS_19.length - 1)]) {}
                        break;
                    }
                    for (; this.lastObstacleType == type || type == 0 || type == 9 || type == 10 || type == 13 || type == 14 || type == 15
                            || type == 16 || type == 17; type = GameData.SPAWNS_19[randomInt(0, GameData.SPAWNS_19.length - 1)]) {}
                    break;
                default:
                    break;
            }
            this.lastObstacleType = type;
            if (type == 13) {
                startTrain();
            } else if (type != -1) {
                if (type == 14) {
                    spawnRailSequence();
                } else {
                    obstacles.addElement(new Obstacle(320, type, obstacleSheet));
                }
            }
            return;
        }
        spawnPoweredObstacle();
    }

    // Adds a chain of connected segments: start piece (14), middle pieces (15/16) and end piece (17).
    public void spawnRailSequence() {
        // The start piece sits at x 320, and addRailSegment places each later piece from the
        // previous piece's sequence to the next one's.
        int x = 320;
        Animation anim = new Animation(obstacleSheet);
        // Four outcomes, with 0 and 3 sharing a pattern, so that pattern comes up half the time.
        // Higher speeds lengthen each chain: speeds below 13, 13 to 14, and 15 or more give 5, 7
        // and 9 pieces here, 7, 10 and 13 in case 1, and 9, 13 and 17 in case 2.
        switch (randomInt(0, 3)) {
            case 0:
            case 3:
                {
                    if (speed < 13) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    if (speed < 15) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                    x = addRailSegment(anim, x, 21, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    addRailSegment(anim, x, 24, 26, (byte) 17);
                    break;
                }
            case 1:
                {
                    if (speed < 13) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    if (speed < 15) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                    x = addRailSegment(anim, x, 21, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    addRailSegment(anim, x, 24, 26, (byte) 17);
                    break;
                }
            case 2:
                {
                    if (speed < 13) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    if (speed < 15) {
                        obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                        x = addRailSegment(anim, x, 21, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 25, (byte) 16);
                        x = addRailSegment(anim, x, 25, 24, (byte) 15);
                        x = addRailSegment(anim, x, 24, 24, (byte) 15);
                        addRailSegment(anim, x, 24, 26, (byte) 17);
                        break;
                    }
                    obstacles.addElement(new Obstacle(x, (byte) 14, obstacleSheet));
                    x = addRailSegment(anim, x, 21, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 25, (byte) 16);
                    x = addRailSegment(anim, x, 25, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    x = addRailSegment(anim, x, 24, 24, (byte) 15);
                    addRailSegment(anim, x, 24, 26, (byte) 17);
                    break;
                }
            default:
                break;
        }
    }

    // Places the next segment right after the previous one and returns its x.
    public int addRailSegment(Animation anim, int x, int previousSequence, int nextSequence, byte type) {
        // The previous piece ends at its x plus its frame width plus its draw offset, and
        // subtracting the next frame's offset lines the drawn edges up. With x 320, width 40 and
        // offsets 4 and 6, the end is 364 and the start 358. The shared animation is left on
        // nextSequence.
        anim.setSequence(previousSequence);
        int end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
        anim.setSequence(nextSequence);
        int start = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
        obstacles.addElement(new Obstacle(start, type, obstacleSheet));
        return start;
    }

    public void paintTrain(Graphics graphics) {
        trainAnim.paint(graphics);
    }

    /**
     * Parks the train at (1000, 1000), off screen, until startTrain moves it in.
     */
    public void loadTrain() {
        trainSheet = Resources.loadSheet(22528);
        trainSheet.load(Resources.loadBytes(22529));
        trainAnim = new Animation(trainSheet);
        trainAnim.setSequence(0);
        trainAnim.setX(1000);
        trainAnim.setY(1000);
        trainActive = false;
    }

    /**
     * Places the train just past the right edge, at x 360, and starts sequence 0.
     */
    public void startTrain() {
        trainAnim.setX(360);
        trainAnim.setY(130);
        trainAnim.setSequence(0);
        trainActive = true;
    }

    /**
     * Advances the train and moves to the next sequence each time update returns false. At the end
     * of sequence 0 it plays 1 and adds type 10 obstacles, one at x 183 and two more further right
     * for the current speed. At the end of 1 it plays 2, and at the end of 2 the train is done.
     */
    public void updateTrain() {
        if (trainActive && !trainAnim.update(frameTime)) {
            if (trainAnim.getSequence() == 0) {
                int secondX;
                int thirdX;
                // Higher speeds spread the extra obstacles wider and delay the next regular spawn
                // longer. At speed 14 they land at 590 and 900, and spawnTimer restarts from -30,
                // which adds 30 frames before the spawnInterval count.
                switch (speed) {
                    case 10:
                        secondX = 530;
                        thirdX = 810;
                        spawnTimer = -25;
                        break;
                    case 11:
                        secondX = 530;
                        thirdX = 810;
                        spawnTimer = -25;
                        break;
                    case 12:
                        secondX = 550;
                        thirdX = 840;
                        spawnTimer = -25;
                        break;
                    case 13:
                        secondX = 570;
                        thirdX = 870;
                        spawnTimer = -28;
                        break;
                    case 14:
                        secondX = 590;
                        thirdX = 900;
                        spawnTimer = -30;
                        break;
                    case 15:
                        secondX = 610;
                        thirdX = 940;
                        spawnTimer = -32;
                        break;
                    case 16:
                        secondX = 630;
                        thirdX = 970;
                        spawnTimer = -34;
                        break;
                    case 19:
                        secondX = 650;
                        thirdX = 1000;
                        spawnTimer = -36;
                        break;
                    default:
                        secondX = 530;
                        thirdX = 810;
                        spawnTimer = -36;
                        break;
                }
                trainAnim.setSequence(1);
                obstacles.addElement(new Obstacle(183, (byte) 10, obstacleSheet));
                // On skates only the first obstacle is added, and the delay is 10 frames.
                if (player.action != 18 && player.action != 19 && player.action != 20) {
                    obstacles.addElement(new Obstacle(secondX, (byte) 10, obstacleSheet));
                    obstacles.addElement(new Obstacle(thirdX, (byte) 10, obstacleSheet));
                } else {
                    spawnTimer = -10;
                }
            } else if (trainAnim.getSequence() == 1) {
                trainAnim.setSequence(2);
            } else if (trainAnim.getSequence() == 2) {
                trainActive = false;
            }
        }
    }

    /**
     * Spawn path during skates. It draws from POWERED_SPAWNS, refusing the last type and types 9,
     * 10 and 13, and removes train-related obstacles while the train is still beyond x 240.
     */
    public void spawnPoweredObstacle() {
        byte type;
        for (type = this.lastObstacleType; this.lastObstacleType == type || type == 9 || type == 10 || type == 13; type = GameData.POWERED_SPAWNS[randomInt(0, GameData.POWERED_SPAWNS.length - 1)]) {}
        this.lastObstacleType = type;
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
            if ((obstacle.type == 13 || obstacle.type == 10 || obstacle.type == 9) && trainAnim.getX() > 240) {
                obstacles.removeElementAt(i);
                i--;
            }
        }
        if (type == 13) {
            startTrain();
        } else if (type != -1) {
            // Rail chains here are built inline in the shortest shapes: 5 pieces for outcomes 0
            // and 3, 7 for 1 and 9 for 2, placed the way addRailSegment places them.
            if (type == 14) {
                switch (randomInt(0, 3)) {
                    case 0:
                    case 3:
                        {
                            obstacles.addElement(new Obstacle(320, (byte) 14, obstacleSheet));
                            Animation anim = new Animation(obstacleSheet);
                            int x = 320;
                            anim.setSequence(21);
                            int end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(26);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 17, obstacleSheet));
                            break;
                        }
                    case 1:
                        {
                            obstacles.addElement(new Obstacle(320, (byte) 14, obstacleSheet));
                            Animation anim = new Animation(obstacleSheet);
                            int x = 320;
                            anim.setSequence(21);
                            int end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(26);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 17, obstacleSheet));
                            break;
                        }
                    case 2:
                        {
                            obstacles.addElement(new Obstacle(320, (byte) 14, obstacleSheet));
                            Animation anim = new Animation(obstacleSheet);
                            int x = 320;
                            anim.setSequence(21);
                            int end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(25);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 16, obstacleSheet));
                            anim.setSequence(25);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(24);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 15, obstacleSheet));
                            anim.setSequence(24);
                            end = x + obstacleSheet.getFrame(anim.getFrameId()).getWidth(0) + obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            anim.setSequence(26);
                            x = end - obstacleSheet.getFrame(anim.getFrameId()).getOffsetX(0);
                            obstacles.addElement(new Obstacle(x, (byte) 17, obstacleSheet));
                            break;
                        }
                    default:
                        break;
                }
            } else {
                obstacles.addElement(new Obstacle(320, type, obstacleSheet));
            }
        }
    }

    public void paintFlyer(Graphics graphics) {
        flyerAnim.paint(graphics);
    }

    /**
     * Parks the flyer at x 1000 until startFlyer moves it in at 250.
     */
    public void loadFlyer() {
        flyerSheet = Resources.loadSheet(20480);
        flyerSheet.load(Resources.loadBytes(20482));
        flyerAnim = new Animation(flyerSheet);
        flyerAnim.setSequence(0);
        flyerAnim.setX(1000);
        flyerAnim.setY(0);
        flyerActive = false;
    }

    public void startFlyer() {
        flyerAnim.setX(250);
        flyerAnim.setY(0);
        flyerAnim.setSequence(0);
        flyerActive = true;
    }

    /**
     * While active, the flyer moves with the ground and stops once it is more than 10 px past its
     * own width beyond the left edge. Otherwise flyerTimer counts up to 100. After that, with no
     * obstacle of type 3, 4 or 11 present, the flyer starts with a chance of 5 in 11; on a miss
     * the timer drops by 40, so the next try comes about 40 frames later. With such an obstacle
     * present it retries every frame. The timer is not reset on start.
     */
    public void updateFlyer() {
        if (flyerActive) {
            flyerAnim.update(frameTime);
            int delta;
            if (player.action != 18 && player.action != 19 && player.action != 20) {
                delta = -speed * (player.action == 11 ? 2 : 1);
            } else {
                delta = -speed * 1;
            }
            flyerAnim.setX(flyerAnim.getX() + delta);
            if (flyerAnim.getX() < -(flyerAnim.getWidth(0) + 10)) {
                flyerActive = false;
            }
        } else {
            if (flyerTimer > 100) {
                boolean clear = true;
                for (int i = 0; i < obstacles.size(); i++) {
                    Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
                    if (obstacle.type == 4 || obstacle.type == 11 || obstacle.type == 3) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    if (randomInt(0, 10) < 5) {
                        startFlyer();
                        return;
                    }
                    flyerTimer -= 40;
                }
                return;
            }
            flyerTimer++;
        }
    }

    /**
     * Each frame it advances spawn timing, spawns obstacles or pickups, updates both, lets the
     * chaser react to nearby obstacles, resolves collisions with the player, and drops obstacles
     * that have left the screen.
     */
    public void updateObstacles() {
        if (!trainActive) {
            spawnTimer++;
        }
        distanceSinceBonus += speed;
        boolean noRailEnd = true;
        int railEndIndex = 0;
        // A rail chain still present is found by its end piece (17); while one is present, no new
        // spawn happens.
        for (int i = 0; i < obstacles.size(); i++) {
            if (((Obstacle) obstacles.elementAt(i)).type == 17) {
                noRailEnd = false;
                railEndIndex = i;
                break;
            }
        }
        // Partway through each interval, at frame spawnInterval / 2 + 5 (25 for an interval of
        // 40), a Pickup(6) is added, except in actions 11 to 14. After a rail chain it is placed
        // 90 px past the end piece's right edge; without one it appears only outside the tutorial
        // or once the tutorial is done.
        if (spawnTimer == spawnInterval / 2 + 5 && player.action != 13 && player.action != 12 && player.action != 14 && player.action != 11) {
            if (!noRailEnd) {
                int pickupX = ((Obstacle) obstacles.elementAt(railEndIndex)).x + ((Obstacle) obstacles.elementAt(railEndIndex)).bodyAnim.getWidth(0) + 90;
                pickups.addElement(new Pickup(6, pickupX));
            } else if (!tutorialMode || tutorialDone) {
                pickups.addElement(new Pickup(6));
            }
        }
        // When the interval is over, the tutorial feeds its fixed list; otherwise a roll from 0 to
        // 8 decides, unless in action 14 or caught. Action 13 forces roll 1, giving Pickup(1). In
        // other plain actions, roll 1 gives Pickup(0), and rolls 4 and 6 give Pickup(5) in actions
        // 0, 1, 2 and 23 when distanceSinceBonus is over 500 and no double value or magnet is
        // active. On skates, rolls 1 and 4 give Pickup(3).
        if (spawnTimer > spawnInterval && noRailEnd) {
            if (tutorialMode && !tutorialDone) {
                spawnTutorialObstacle();
            } else if (player.action != 14 && !caught) {
                int roll = randomInt(0, 8);
                if (player.action == 13) {
                    roll = 1;
                }
                if (player.action != 11 && player.action != 9 && player.action != 10) {
                    if (player.action != 18 && player.action != 19 && player.action != 20) {
                        if (roll == 1) {
                            if (player.action == 13) {
                                pickups.addElement(new Pickup(1));
                            } else if (player.action != 9 && player.action != 10) {
                                pickups.addElement(new Pickup(0));
                            } else {
                                pickups.addElement(new Pickup(2));
                            }
                        } else if (roll != 4 && roll != 6 || player.action != 0 && player.action != 1 && player.action != 23 && player.action != 2 && player.action != 18
                                || distanceSinceBonus <= 500 || magnetActive || doubleValueActive) {
                            spawnObstacle();
                        } else {
                            pickups.addElement(new Pickup(5));
                            distanceSinceBonus = 0;
                        }
                    } else if (roll != 1 && roll != 4) {
                        // The mask always gets Pickup(3) and the bike Pickup(2) in place of an
                        // obstacle.
                        spawnObstacle();
                    } else {
                        pickups.addElement(new Pickup(3));
                    }
                } else if (player.action != 9 && player.action != 10) {
                    pickups.addElement(new Pickup(3));
                } else {
                    pickups.addElement(new Pickup(2));
                }
            }
            spawnTimer = 0;
        }
        // Player hit boxes come from the current animation frame and are moved to the player's
        // screen position.
        Particle[] playerBoxes = new Particle[PlayerCharacter.animator.getHitBoxCount()];
        for (int i = 0; i < playerBoxes.length; i++) {
            playerBoxes[i] = new Particle();
        }
        PlayerCharacter.animator.collectParts(playerBoxes);
        for (int i = 0; i < playerBoxes.length; i++) {
            if (player.action != 13 && player.action != 12 && player.action != 14) {
                playerBoxes[i].translate(PlayerCharacter.screenX, PlayerCharacter.screenY);
            } else {
                // During actions 12 to 14 the player's height follows the jump arc. Example: with
                // jumpHeight 100 at angle 30, sin gives 5000, which lifts the boxes by 50 px above
                // screenY.
                int y = PlayerCharacter.screenY - PlayerCharacter.offsetY - PlayerCharacter.height * sin(PlayerCharacter.jumpAngle) / 10000;
                playerBoxes[i].translate(PlayerCharacter.screenX, y);
            }
        }
        // Pickups receive the player boxes so they can test for collection.
        for (int i = 0; i < pickups.size(); i++) {
            ((Pickup) pickups.elementAt(i)).update(frameTime, playerBoxes);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).update(frameTime);
        }
        // The chaser reacts to obstacles 20 to 50 px ahead of it, with the window starting 20 px
        // further back while invincible. Types 0, 8, 14 and 17 start sequence 3; other types
        // except 15 start sequence 1. Neither starts while caught or during sequence 4.
        for (int index = 0; index < obstacles.size(); index++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(index);
            if (obstacle.x > chaserX + 20 && obstacle.x < chaserX + 20 + 30) {
                if (!caught && chaserAnim.getSequence() != 4) {
                    if (obstacle.type != 8 && obstacle.type != 0 && obstacle.type != 14 && obstacle.type != 17) {
                        if (obstacle.type != 15 && chaserAnim.getSequence() != 1) {
                            chaserAnim.setSequence(1);
                        }
                    } else if (chaserAnim.getSequence() != 3) {
                        chaserAnim.setSequence(3);
                    }
                }
            } else if (invincible && obstacle.x > chaserX + 20 - 20 && obstacle.x < chaserX + 20 + 30 && !caught && chaserAnim.getSequence() != 4) {
                if (obstacle.type != 8 && obstacle.type != 0 && obstacle.type != 14 && obstacle.type != 17) {
                    if (obstacle.type != 15 && chaserAnim.getSequence() != 1) {
                        chaserAnim.setSequence(1);
                    }
                } else if (chaserAnim.getSequence() != 3) {
                    chaserAnim.setSequence(3);
                }
            }
            // Collisions are skipped in action 3, while invincible, and with debugCode 1.
            if (player.action != 3 && debugCode != 1 && !invincible) {
                Particle[] obstacleBoxes = new Particle[obstacle.bodyAnim.getHitBoxCount()];
                for (int k = 0; k < obstacleBoxes.length; k++) {
                    obstacleBoxes[k] = new Particle();
                }
                obstacle.bodyAnim.collectParts(obstacleBoxes);
                for (int k = 0; k < obstacleBoxes.length; k++) {
                    // Obstacle boxes are placed at the obstacle's x and a fixed ground line: 415
                    // for type 8, 380 otherwise. In action 19, type 10 boxes drop a further 25 px.
                    if (obstacle.type == 8) {
                        obstacleBoxes[k].translate(obstacle.x, 415);
                    } else {
                        obstacleBoxes[k].translate(obstacle.x, 380);
                    }
                    if (obstacle.type == 10 && player.action == 19) {
                        obstacleBoxes[k].translate(0, 25);
                    }
                }
                // Each player box stops at its first overlapping obstacle box, so one obstacle can
                // trigger an outcome once per player box. The kind of the obstacle box decides the
                // outcome.
                for (int k = 0; k < playerBoxes.length; k++) {
                    boolean hit = false;
                    for (int n = 0; n < obstacleBoxes.length && !hit; n++) {
                        hit = false;
                        if (playerBoxes[k].intersects(obstacleBoxes[n])) {
                            hit = true;
                            // The mask ignores every kind except 6 and 7. On the bike, any kind
                            // but 9 ends the bike; in action 10, any kind but 6, 7 and 9 does.
                            // Ending it means action 3, blinking invincibility, a type 20 obstacle
                            // at x 50, one slowDown and the saved speed restored.
                            if (player.action != 11 || obstacleBoxes[n].kind == 6 || obstacleBoxes[n].kind == 7) {
                                if (player.action == 9 && obstacleBoxes[n].kind != 9) {
                                    invincible = true;
                                    blinkTimer = 0;
                                    obstacles.addElement(new Obstacle(50, (byte) 20, obstacleSheet));
                                    player.action = 3;
                                    slowDown();
                                    speed = savedSpeed;
                                } else if (player.action == 10 && obstacleBoxes[n].kind != 6 && obstacleBoxes[n].kind != 7 && obstacleBoxes[n].kind != 9) {
                                    invincible = true;
                                    blinkTimer = 0;
                                    obstacles.addElement(new Obstacle(50, (byte) 20, obstacleSheet));
                                    player.action = 3;
                                    slowDown();
                                    speed = savedSpeed;
                                } else if (player.action != 18 && player.action != 19 && player.action != 20) {
                                    // On foot every kind counts; in actions 12 to 14 only kinds 6,
                                    // 7 and 9 do. Any other kind ends the flight like a bike
                                    // crash, without the extra obstacle, and skates (18 to 20) end
                                    // the same way on any hit.
                                    if (player.action != 13 && player.action != 12 && player.action != 14 || obstacleBoxes[n].kind == 6 || obstacleBoxes[n].kind == 7
                                            || obstacleBoxes[n].kind == 9) {
                                        switch (obstacleBoxes[n].kind) {
                                            // Kinds 0, 4 and 5, and kind 9 off the bike, set
                                            // deathCause 0. With the chaser at -5 or less they
                                            // give action 3 and slowDown; otherwise they give
                                            // action 6.
                                            case 0:
                                                deathCause = 0;
                                                if (chaserX <= -5) {
                                                    player.action = 3;
                                                    slowDown();
                                                    break;
                                                }
                                                player.action = 6;
                                                break;
                                            // Kind 1 works like kind 0 but gives action 4 or
                                            // action 7.
                                            case 1:
                                                deathCause = 0;
                                                if (chaserX <= -5) {
                                                    player.action = 4;
                                                    slowDown();
                                                    break;
                                                }
                                                player.action = 7;
                                                break;
                                            case 2:
                                                deathCause = 1;
                                                // Kinds 2 and 8 stop the run on the spot. Speed 0
                                                // makes updateChaser set caught, and PlayerCharacter.screenX snaps to
                                                // the obstacle.
                                                if (player.action != 9) {
                                                    player.action = 8;
                                                    speed = 0;
                                                    PlayerCharacter.screenX = obstacle.x;
                                                    break;
                                                }
                                                player.action = 3;
                                                slowDown();
                                                speed = savedSpeed;
                                                break;
                                            // Kind 3 opens the fight window (action 5) for a
                                            // running, idling or sliding player, resetting the
                                            // choice and the counter.
                                            case 3:
                                                deathCause = 0;
                                                if (player.action != 1 && player.action != 23 && player.action != 22
                                                        && (player.action == 0 || player.action == 17 || player.action == 2) && player.action != 15) {
                                                    fightChoice = 0;
                                                    player.action = 5;
                                                    fightCounter = 0;
                                                    fightTimer = fightTime;
                                                    flushInput();
                                                }
                                                break;
                                            case 4:
                                                deathCause = 0;
                                                if (chaserX <= -5) {
                                                    player.action = 3;
                                                    slowDown();
                                                    break;
                                                }
                                                player.action = 6;
                                                break;
                                            case 5:
                                                deathCause = 0;
                                                if (chaserX <= -5) {
                                                    player.action = 3;
                                                    slowDown();
                                                    break;
                                                }
                                                player.action = 6;
                                                break;
                                            // Kind 6: the mask smashes it, as do actions 12 to 14
                                            // and action 10. In jumps 1, 22 and 23 it is smashed
                                            // unless the touching player box has kind 1, which
                                            // crashes; action 21 crashes. On the ground a slide
                                            // during the obstacle's last two animation frames
                                            // smashes it, and anything else crashes with speed 0,
                                            // action 7 and deathCause 2. Each smash counts an
                                            // enemy.
                                            case 6:
                                                if (player.action == 11) {
                                                    obstacle.bodyAnim.setSequence(3);
                                                    enemiesDefeated++;
                                                    obstacle.smashed = true;
                                                    smashAnim.setSequence(0);
                                                    break;
                                                }
                                                if (player.action != 13 && player.action != 12 && player.action != 14) {
                                                    if (player.action != 21 && player.action != 1 && player.action != 23 && player.action != 22
                                                            && player.action != 10) {
                                                        int frame = obstacle.bodyAnim.getFrameIndex();
                                                        if (player.action == 2 && frame >= obstacle.bodyAnim.getFrameCount() - 2) {
                                                            obstacle.bodyAnim.getHeight(0);
                                                            smashSheet.getFrame(obstacle.bodyAnim.getFrameId()).getOffsetY(0);
                                                            obstacle.bodyAnim.setSequence(3);
                                                            enemiesDefeated++;
                                                            obstacle.smashed = true;
                                                            smashAnim.setSequence(0);
                                                            break;
                                                        }
                                                        crashed = true;
                                                        crashAnim.setSequence(0);
                                                        deathCause = 2;
                                                        speed = 0;
                                                        player.action = 7;
                                                        break;
                                                    }
                                                    if (player.action != 1 && player.action != 23 && player.action != 22 || playerBoxes[k].kind == 1) {
                                                        if (player.action == 10) {
                                                            obstacle.bodyAnim.setSequence(3);
                                                            enemiesDefeated++;
                                                            obstacle.smashed = true;
                                                            smashAnim.setSequence(0);
                                                            break;
                                                        }
                                                        crashed = true;
                                                        crashAnim.setSequence(0);
                                                        deathCause = 2;
                                                        speed = 0;
                                                        player.action = 7;
                                                        break;
                                                    }
                                                    obstacle.bodyAnim.getHeight(0);
                                                    smashSheet.getFrame(obstacle.bodyAnim.getFrameId()).getOffsetY(0);
                                                    obstacle.bodyAnim.setSequence(3);
                                                    enemiesDefeated++;
                                                    obstacle.smashed = true;
                                                    smashAnim.setSequence(0);
                                                    break;
                                                }
                                                obstacle.bodyAnim.setSequence(3);
                                                enemiesDefeated++;
                                                obstacle.smashed = true;
                                                smashAnim.setSequence(0);
                                                break;
                                            // Kind 7 follows kind 6 with deathCause 3 and no slide
                                            // escape; the mask also pushes it 20 px on.
                                            case 7:
                                                if (player.action == 11) {
                                                    obstacle.x += 20;
                                                    obstacle.bodyAnim.setSequence(6);
                                                    enemiesDefeated++;
                                                    obstacle.smashed = true;
                                                    smashAnim.setSequence(0);
                                                    break;
                                                }
                                                if (player.action != 13 && player.action != 12 && player.action != 14) {
                                                    if (player.action != 21 && player.action != 1 && player.action != 23 && player.action != 22
                                                            && player.action != 10) {
                                                        crashed = true;
                                                        crashAnim.setSequence(0);
                                                        deathCause = 3;
                                                        speed = 0;
                                                        player.action = 7;
                                                        break;
                                                    }
                                                    if (player.action != 1 && player.action != 23 && player.action != 22 || playerBoxes[k].kind == 1) {
                                                        if (player.action == 10) {
                                                            obstacle.bodyAnim.setSequence(2);
                                                            enemiesDefeated++;
                                                            obstacle.smashed = true;
                                                            smashAnim.setSequence(0);
                                                            break;
                                                        }
                                                        crashed = true;
                                                        crashAnim.setSequence(0);
                                                        deathCause = 3;
                                                        speed = 0;
                                                        player.action = 7;
                                                        break;
                                                    }
                                                    obstacle.bodyAnim.setSequence(2);
                                                    enemiesDefeated++;
                                                    obstacle.smashed = true;
                                                    smashAnim.setSequence(0);
                                                    break;
                                                }
                                                obstacle.bodyAnim.setSequence(2);
                                                enemiesDefeated++;
                                                obstacle.smashed = true;
                                                smashAnim.setSequence(0);
                                                break;
                                            // Kind 8 snaps the player 20 px further on than kind 2
                                            // does.
                                            case 8:
                                                deathCause = 1;
                                                if (player.action != 9) {
                                                    player.action = 8;
                                                    speed = 0;
                                                    PlayerCharacter.screenX = obstacle.x + 20;
                                                    break;
                                                }
                                                player.action = 3;
                                                slowDown();
                                                speed = savedSpeed;
                                                break;
                                            case 9:
                                                if (player.action != 9 && player.action != 10) {
                                                    deathCause = 0;
                                                    if (chaserX <= -5) {
                                                        player.action = 3;
                                                        slowDown();
                                                        break;
                                                    }
                                                    player.action = 6;
                                                    break;
                                                }
                                                obstacles.addElement(new Obstacle(50, (byte) 20, obstacleSheet));
                                                player.action = 3;
                                                slowDown();
                                                speed = savedSpeed;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        invincible = true;
                                        blinkTimer = 0;
                                        player.action = 3;
                                        slowDown();
                                        speed = savedSpeed;
                                    }
                                } else {
                                    invincible = true;
                                    blinkTimer = 0;
                                    player.action = 3;
                                    slowDown();
                                    speed = savedSpeed;
                                }
                            }
                        }
                    }
                }
            }
            // Obstacles more than 240 px past the left edge are removed, and the index steps back
            // so the next obstacle is not skipped.
            if (obstacle.x < -240) {
                obstacles.removeElementAt(index);
                index--;
            }
        }
    }

    /**
     * Drops speed one rung (19 to 16, 16 to 15, down to 11 to 10) and 10 to 7. Any other value,
     * including 0 and the bike's 25, becomes 10. It zeroes the speed-up counters and boostTimer,
     * so the chaser creeps forward again, and stops any retreat.
     */
    public void slowDown() {
        switch (speed) {
            case 10:
                speed = 7;
                break;
            case 11:
                speed = 10;
                break;
            case 12:
                speed = 11;
                break;
            case 13:
                speed = 12;
                break;
            case 14:
                speed = 13;
                break;
            case 15:
                speed = 14;
                break;
            case 16:
                speed = 15;
                break;
            case 19:
                speed = 16;
                break;
            default:
                speed = 10;
                break;
        }
        speedDistance = 0;
        slowDistance = 0;
        chaserRetreating = false;
        boostTimer = 0;
    }

    /**
     * The shadow uses the sequence matching the chaser's (1 to 5, 2 to 6, 0 to 7) at the same
     * frame. During sequences 3 and 4 no shadow is drawn.
     */
    public void paintChaserShadow(Graphics graphics) {
        int frame = chaserAnim.getFrameIndex();
        if (chaserAnim.getSequence() == 1) {
            chaserShadowAnim.setSequence(5);
            chaserShadowAnim.setFrame(frame);
            chaserShadowAnim.paintAt(graphics, chaserX, 400, 0);
        } else if (chaserAnim.getSequence() == 2) {
            chaserShadowAnim.setSequence(6);
            chaserShadowAnim.setFrame(frame);
            chaserShadowAnim.paintAt(graphics, chaserX, 400, 0);
        } else if (chaserAnim.getSequence() == 0) {
            chaserShadowAnim.setSequence(7);
            chaserShadowAnim.setFrame(frame);
            chaserShadowAnim.paintAt(graphics, chaserX, 400, 0);
        }
    }

    /**
     * Moves the chaser each frame, and ends the run when it catches a stopped player.
     */
    public void updateChaser() {
        if (boostTimer <= 200) {
            boostTimer++;
        }
        // One-shot sequences 1, 3 and 4 fall back to 0 when they finish.
        boolean running = chaserAnim.update(frameTime);
        if ((chaserAnim.getSequence() == 1 || chaserAnim.getSequence() == 3 || chaserAnim.getSequence() == 4) && !running) {
            chaserAnim.setSequence(0);
        }
        if (fallCountdown > -1) {
            fallCountdown--;
        }
        if (fallCountdown == 0) {
            chaserAnim.setSequence(4);
        }
        // Sequence 4 makes the chaser retreat 2 px per frame down to -25.
        if (chaserAnim.getSequence() == 4) {
            chaserRetreating = true;
            if (chaserX > -25) {
                chaserX -= 2;
            }
        }
        if (speed == 0) {
            caught = true;
        }
        // Caught: the chaser runs in at 3 px per frame, 17 frames from -25, to x 25, or to 15
        // after a crash or 5 in action 8, then plays sequence 2. When that ends, the continue
        // prompt opens if continues remain. Otherwise the menu sprites load before loadMenuArt
        // points at them, and the game-over screen (24) opens.
        if (caught) {
            int stopX = 25;
            if (crashed) {
                stopX = 15;
            } else if (player.action == 8) {
                stopX = 5;
            }
            if (chaserX >= stopX) {
                chaserX = stopX;
                if (chaserAnim.getSequence() != 2) {
                    System.out.println(" xxxx aaaaaaaaaaaaa");
                    chaserAnim.setSequence(2);
                } else if (!running) {
                    System.out.println(" xxxx bbbbbbbbbb");
                    speed = 0;
                    if (continues != 0) {
                        endDoubleValue();
                        endMagnet();
                        continuePrompt = true;
                    } else {
                        endDoubleValue();
                        endMagnet();
                        crashed = false;
                        loadMenuSprites();
                        loadMenuArt();
                        state = 24;
                        applyState();
                    }
                }
            } else {
                if (chaserAnim.getSequence() != 0) {
                    chaserAnim.setSequence(0);
                }
                chaserX += 3;
            }
        }
        // Once boostTimer reaches 200 the chaser drifts back 1 px per frame to -25. Before that it
        // creeps forward to 5, so after slowDown it closes from -25 to 5 in 30 frames.
        if (boostTimer >= 200) {
            if (chaserX > -25 && !caught) {
                chaserX--;
            }
        } else if (boostTimer < 200 && !chaserRetreating && chaserX < 5) {
            chaserX++;
        }
    }

    /**
     * Draws the screen for the current state. During a run paintGame also advances the game, so
     * the run moves one step per frame drawn. Any exception leaves only an 'Exception' label for
     * that frame.
     */
    public void render(Graphics graphics) {
        try {
            // Screens wider than 240 get only a notice. update returns early while unsupportedMode
            // is set, so nothing else runs.
            if (getWidth() > 240) {
                unsupportedMode = true;
                stopSound();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 500, 500);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 320);
                graphics.setClip(0, 0, 500, 500);
                graphics.translate(80, 0);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 500, 500);
                graphics.translate(-80, 0);
                drawWrapped(graphics, "The game does not support", 320, 160, 100, 17, 2);
                drawWrapped(graphics, "this mode.", 320, 160, 120, 17, 2);
                flushInput();
                return;
            }
            // Returning from an unsupported size restarts the title or run music.
            if (unsupportedMode) {
                if (state == 3) {
                    playSound(0);
                } else if (state == 7) {
                    playSound(1);
                }
                unsupportedMode = false;
            }
            switch (state) {
                case 0:
                    paintFirstLogo(graphics);
                    break;
                case 1:
                    paintSecondLogo(graphics);
                    break;
                case 2:
                    paintSoundPrompt(graphics);
                    break;
                case 3:
                    paintTitle(graphics);
                    break;
                case 4:
                case 14:
                    paintMenu(graphics);
                    break;
                case 5:
                    // Level grid: ten entries in two columns at a quarter and three quarters of
                    // the width, 20 px per row, with the selected entry in its own color.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                    for (int i = 0; i < 10; i++) {
                        int x = i % 2 == 0 ? getWidth() / 4 : 3 * getWidth() / 4;
                        int row = 20 * (i / 2);
                        graphics.setColor(16777215);
                        if (i == selectedLevel) {
                            graphics.setColor(16711680);
                        }
                        graphics.drawString("Level " + (i + 1), x, 30 + row, 17);
                    }
                    graphics.setColor(8421504);
                    graphics.drawString("Select", 5, getHeight() - 25, 20);
                    if (canGoBack) {
                        graphics.drawString("Back", getWidth() - 40, getHeight() - 25, 20);
                    }
                    break;
                case 6:
                    paintPlayIntro(graphics);
                    break;
                case 7:
                    paintGame(graphics);
                    // The fight prompt shows in action 5 during the first four animation frames,
                    // unless a message is blinking.
                    if (player != null && player.action == 5 && messageTimer <= 0 && PlayerCharacter.animator.getFrameIndex() < 4) {
                        paintFight(graphics);
                        message = "";
                    }
                    if (messageTimer > 0) {
                        paintMessage(graphics);
                        messageTimer--;
                    }
                    break;
                case 9:
                    paintLeaderboardMenu(graphics);
                    break;
                case 11:
                case 12:
                case 13:
                case 15:
                case 19:
                case 23:
                case 26:
                case 27:
                case 28:
                    paintInfoScreen(graphics);
                    break;
                case 20:
                    paintMoreGames(graphics);
                    break;
                case 21:
                    paintMoreGamesDetail(graphics);
                    break;
                case 22:
                    paintConfirm(graphics);
                    break;
                case 24:
                    paintGameOver(graphics);
                    break;
                case 25:
                    paintLoading(graphics);
                    break;
                case 29:
                    paintLeaderboardLoading(graphics);
                    break;
                case 30:
                    paintLeaderboard(graphics);
                    break;
                case 31:
                    paintStats(graphics);
                    break;
                case 32:
                    paintLeaderboardInfo(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            graphics.setColor(0);
            graphics.drawString("Exception", 100, 100, 20);
        }
    }

    public void paintMessage(Graphics graphics) {
        // Skipping every third frame makes the message blink.
        if (messageTimer % 3 != 0) {
            fontRenderer.drawString(graphics, "" + message, 100, 120, 17);
        }
    }

    public void paintFight(Graphics graphics) {
        // The prompt animation advances only while it is drawn.
        fightAnim.paintAt(graphics, 100, 190, 0);
        fightAnim.update(frameTime);
    }

    /**
     * Called from setAppState(3) before saving. It drops images, fonts, strings and the text
     * layout, so no screen can be drawn again until setAppState(0) rebuilds them.
     */
    public void releaseResources() {
        releaseBackground();
        backgroundImage = null;
        secondLogo = null;
        arrowDown = null;
        arrowUp = null;
        textLayout = null;
        strings = null;
        smallFont = null;
        largeFont = null;
        extraFont = null;
        titleImage = null;
        System.gc();
        System.gc();
    }

    /**
     * Loading screen: the dots cycle through four stages, one per frame, under the random text
     * applyState(25) chose. Texts 62, 63 and 64 get an image above them.
     */
    public void paintLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 400);
        loadingDots++;
        graphics.setColor(-1);
        drawWrapped(graphics,
                "Loading" + (loadingDots % 4 == 0 ? "" : loadingDots % 4 == 1 ? " ." : loadingDots % 4 == 2 ? " . ." : " . . ."), 200,
                120 - smallFont.stringWidth("Loading") / 2, 280, 20, 2);
        if (titleTextId == 62) {
            graphics.drawImage(tokenImage, 120, 200, 17);
            drawWrapped(graphics, strings.get(titleTextId), 200, 120, 33, 17, 2);
        } else if (titleTextId == 63) {
            graphics.drawImage(hintImage, 120, 200, 17);
            drawWrapped(graphics, strings.get(titleTextId), 200, 120, 33, 17, 2);
        } else if (titleTextId == 64) {
            graphics.drawImage(hintImageAlt, 120, 200, 17);
            drawWrapped(graphics, strings.get(titleTextId), 200, 120, 33, 17, 2);
        } else {
            drawWrapped(graphics, strings.get(titleTextId), 200, 120, 33, 17, 2);
        }
    }

    public void flushInput() {
        clearKeyStates();
    }

    public boolean starPressed() {
        return isKeyPressed((byte) 10);
    }

    public boolean poundPressed() {
        return isKeyPressed((byte) 3);
    }

    public boolean bikeKeyPressed() {
        return isKeyPressed((byte) 17);
    }

    /**
     * Key 18 or up both count as a jump.
     */
    public boolean jumpPressed() {
        if (!isKeyPressed((byte) 18) && !isKeyPressed((byte) 1)) {
            return false;
        }
        return true;
    }

    public boolean skatesKeyPressed() {
        return isKeyPressed((byte) 19);
    }

    /**
     * Key 20 or left.
     */
    public boolean holdPowerPressed() {
        if (!isKeyPressed((byte) 20) && !isKeyPressed((byte) 2)) {
            return false;
        }
        return true;
    }

    /**
     * Key 21, which the fight touch zone sends, or fire.
     */
    public boolean fightPressed() {
        if (!isKeyPressed((byte) 21) && !isKeyPressed((byte) 8)) {
            return false;
        }
        return true;
    }

    public boolean gliderKeyPressed() {
        return isKeyPressed((byte) 23);
    }

    /**
     * Key 24 or down.
     */
    public boolean slidePressed() {
        if (!isKeyPressed((byte) 24) && !isKeyPressed((byte) 6)) {
            return false;
        }
        return true;
    }

    public boolean maskKeyPressed() {
        return isKeyPressed((byte) 25);
    }

    public boolean zeroPressed() {
        return isKeyPressed((byte) 16);
    }

    public boolean upPressed() {
        return isKeyPressed((byte) 1);
    }

    public boolean downPressed() {
        return isKeyPressed((byte) 6);
    }

    public boolean leftPressed() {
        return isKeyPressed((byte) 2);
    }

    public boolean rightPressed() {
        return isKeyPressed((byte) 5);
    }

    /**
     * Key 27, which the bottom-left touch zones send, or fire.
     */
    public boolean confirmPressed() {
        if (!isKeyPressed((byte) 27) && !isKeyPressed((byte) 8)) {
            return false;
        }
        return true;
    }

    /**
     * Key 29, which the bottom-right touch zones send.
     */
    public boolean backPressed() {
        return isKeyPressed((byte) 29);
    }

    public boolean firePressed() {
        return isKeyPressed((byte) 8);
    }

    public boolean clearPressed() {
        return isKeyPressed((byte) 4);
    }

    /**
     * Returns a value from min to max inclusive. The remainder of nextInt by the range size lies
     * between -(size - 1) and size - 1, and its absolute value is added to min, so randomInt(58,
     * 64) gives 58 to 64.
     */
    public static int randomInt(int min, int max) {
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }

    // Sine from the lookup table, scaled by 10000.
    public static int sin(int angle) {
        // Negative angles use sin(-a) = -sin(a). Angles 91 to 179 mirror around 90, so 120 reads
        // entry 60. Angles of 180 and above map to 180 - angle, so 210 becomes -30 and returns
        // -sin(30). The table needs entries 0 to 90.
        if (angle < 0) {
            return -sin(-angle);
        }
        if (angle >= 0 && angle <= 90) {
            return GameData.SINE_TABLE[angle];
        }
        if (angle > 90 && angle < 180) {
            return GameData.SINE_TABLE[90 - (angle - 90)];
        }
        return sin(180 - angle);
    }

    /**
     * Centers the popup on (120, 200) and starts each tip at a y chosen for its length. During a
     * run, the 'Ok' label sits on a black box.
     */
    public void paintTip(Graphics graphics) {
        popupSheet.getFrame(0).paintAt(graphics, 120 - popupWidth / 2, 200 - popupHeight / 2, 0);
        int y = 175;
        if (tipIndex == 1) {
            y = 138;
        } else if (tipIndex == 2) {
            y = 170;
        } else if (tipIndex == 3) {
            y = 185;
        } else if (tipIndex == 0) {
            y = 185;
        }
        drawWrapped(graphics, TIPS[tipIndex], popupWidth - 40, 120, y, 17, 1);
        if (state == 7) {
            graphics.setColor(0);
            graphics.fillRect(6, 380, 25, 17);
        }
        drawText(graphics, "Ok", 10, 382, 20, 2);
    }

    /**
     * Works only in tutorial mode. The first loop marks the tutorial done once all four tips carry
     * a flag: it stops at the first unset flag, so it reaches the last index only when all four
     * are set.
     */
    public void updateTips() {
        if (!tutorialMode) {
            return;
        }
        for (int i = 0; i < tipsShown.length && tipsShown[i] != 0; i++) {
            if (i == tipsShown.length - 1) {
                tutorialDone = true;
            }
        }
        // Tips appear as obstacles approach, each once: tip 0 for types 0, 3, 9 and 14 within x
        // 205, tip 2 for types 9 and 10 within 210, and tip 3 for type 4 within 200. Tip 0 is
        // checked even when another tip is already showing.
        for (int i = 0; i < obstacles.size(); i++) {
            Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
            if ((obstacle.type == 0 || obstacle.type == 3 || obstacle.type == 9 || obstacle.type == 14) && obstacle.x <= 205 && tipsShown[0] == 0) {
                tipsShown[0] = 1;
                tipIndex = 0;
                tipShowing = true;
            }
            if ((obstacle.type == 9 || obstacle.type == 10) && !tipShowing && obstacle.x <= 210 && tipsShown[2] == 0) {
                tipsShown[2] = 1;
                tipIndex = 2;
                tipShowing = true;
            }
            if (obstacle.type == 4 && !tipShowing && obstacle.x <= 200 && tipsShown[3] == 0) {
                tipsShown[3] = 1;
                tipIndex = 3;
                tipShowing = true;
            }
        }
        // Tip 1 waits for pendingTip and for no other tip to be showing.
        if (!tipShowing && pendingTip && tipsShown[1] == 0) {
            tipsShown[1] = 1;
            tipIndex = 1;
            tipShowing = true;
        }
    }

    /**
     * Draws the popup with the prompt text, and Yes and No labels on black boxes in the two bottom
     * corners, matching proceed on the left and back on the right.
     */
    public void paintPrompt(Graphics graphics) {
        popupSheet.getFrame(0).paintAt(graphics, 120 - popupWidth / 2, 200 - popupHeight / 2, 0);
        if (promptIndex == 1) {
            drawWrapped(graphics, PROMPTS[promptIndex], popupWidth - 40, 120, 180, 17, 1);
        } else if (promptIndex == 2) {
            drawWrapped(graphics, PROMPTS[promptIndex], popupWidth - 40, 120, 125, 17, 1);
        } else {
            drawWrapped(graphics, PROMPTS[promptIndex], popupWidth - 40, 120, 185, 17, 1);
        }
        graphics.setColor(0);
        graphics.fillRect(6, 380, 28, 17);
        graphics.setColor(0);
        graphics.fillRect(209, 380, 25, 17);
        drawText(graphics, "Yes", 10, 382, 20, 2);
        drawText(graphics, "No", 230, 382, 24, 2);
    }

    /**
     * Draws the continue popup with the continues left and a 100 px bar that shrinks one pixel per
     * frame. When continueTimer drops below 0, 101 frames from 100, the prompt closes, the powers
     * end and the game-over screen opens.
     */
    public void paintContinue(Graphics graphics) {
        popupSheet.getFrame(0).paintAt(graphics, 120 - popupWidth / 2, 200 - popupHeight / 2 + 10, 0);
        drawText(graphics, "Continue ?", 120, 200 - continueHeight / 2 + 10, 17, 2);
        drawText(graphics, "  " + continues, 90, 200 - continueHeight / 2 + 40, 20, 2);
        graphics.drawImage(tokenImage, 125, 200 - continueHeight / 2 + 30, 20);
        graphics.setColor(-1);
        graphics.fillRect(120 - continueWidth / 2 + 50, 200 - continueHeight / 2 + 70, 100, 7);
        graphics.setColor(16711680);
        graphics.fillRect(120 - continueWidth / 2 + 50, 200 - continueHeight / 2 + 70, continueTimer, 7);
        if (continueTimer >= 0) {
            continueTimer--;
            if (state == 7) {
                graphics.setColor(0);
                graphics.fillRect(6, 380, 25, 17);
            }
            drawText(graphics, "OK", 10, 382, 20, 2);
        } else {
            continuePrompt = false;
            continueTimer = 100;
            loadMenuSprites();
            loadMenuArt();
            endDoubleValue();
            endMagnet();
            state = 24;
            applyState();
        }
    }

    /**
     * Draws the run from back to front, then, in state 7, advances it by one frame. The background
     * layers are drawn through a translate of 80 px.
     */
    public void paintGame(Graphics graphics) {
        graphics.setColor(187, 255, 255);
        graphics.fillRect(0, 0, 240, 400);
        // Speeds 11 to 18 are remembered for resuming after a continue.
        if (speed > 10 && speed < 19) {
            resumeSpeed = speed;
        }
        graphics.setColor(141, 255, 255);
        graphics.fillRect(0, 0, 240, 400);
        graphics.translate(0, 80);
        farLayerDrawn = false;
        nearLayerDrawn = false;
        // Far and mid scenery come first, then the image layer (with a second copy while the wrap
        // gap is in view), then the buildings and two ground tiles.
        for (int i = 0; i < layerImages.length; i++) {
            if (i == 0) {
                paintFarScenery(graphics);
                paintMidScenery(graphics);
            }
            if (layerOffsets[i] + layerImages[i].getWidth() >= 0 && layerOffsets[i] + layerImages[i].getWidth() <= 240) {
                graphics.drawImage(layerImages[i], layerOffsets[i] + layerImages[i].getWidth(), GameData.LAYER_Y[i] - layerImages[i].getHeight(), 20);
            }
            graphics.drawImage(layerImages[i], layerOffsets[i], GameData.LAYER_Y[i] - layerImages[i].getHeight(), 20);
            graphics.drawImage(layerImages[i], layerOffsets[i], GameData.LAYER_Y[i] - layerImages[i].getHeight(), 20);
            if (i == layerImages.length - 1) {
                paintBuildings(graphics);
                groundAnim.paintAt(graphics, groundOffset, GameData.LAYER_Y[2] - groundAnim.getHeight(0), 0);
                groundAnim.paintAt(graphics, groundOffset + groundAnim.getWidth(0), GameData.LAYER_Y[2] - groundAnim.getHeight(0), 0);
            }
        }
        paintFlyer(graphics);
        paintTrain(graphics);
        paintChaserShadow(graphics);
        graphics.translate(0, -80);
        if (invincible) {
            if (blinkTimer % 2 == 0) {
                player.paintShadow(graphics);
            }
        } else {
            player.paintShadow(graphics);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).paint(graphics);
        }
        chaserAnim.paintAt(graphics, chaserX, 400, 0);
        if (showHitBoxes && chaserAnim.getHitBoxCount() > 0) {
            graphics.setColor(-1);
            chaserAnim.paintHitBoxes(graphics);
        }
        paintPickupFxFixed(graphics);
        if (invincible) {
            if (blinkTimer % 2 == 0) {
                player.paint(graphics);
            }
        } else {
            player.paint(graphics);
        }
        for (int i = 0; i < obstacles.size(); i++) {
            ((Obstacle) obstacles.elementAt(i)).paintOverlay(graphics);
        }
        for (int i = 0; i < pickups.size(); i++) {
            ((Pickup) pickups.elementAt(i)).paint(graphics);
        }
        paintPickupFx(graphics);
        paintHud(graphics);
        graphics.setClip(0, 0, 240, 400);
        graphics.setColor(0);
        // Distance is shown in metres, as distance / 10.
        drawWrapped(graphics, " " + distance / 10 + " m", 240, 10, 57, 20, 2);
        if (promptIndex < promptCount) {
            paintPrompt(graphics);
        }
        if (tipShowing) {
            paintTip(graphics);
        }
        // The continue popup replaces the small green marker drawn when no prompt is up.
        if (continuePrompt) {
            paintContinue(graphics);
        } else if (promptIndex >= promptCount) {
            graphics.setColor(65280);
            for (int i = 0; i < 5; i++) {
                graphics.drawLine(235 - (5 - i), 393 + i, 235 + (5 - i), 393 + i);
            }
        }
        if (state == 7) {
            try {
                if (!gameOver) {
                    // The run advances only when no prompt or tip is up. Spawns and collisions use
                    // this frame's speed, and updateChaser may end the run (state 24), in which
                    // case the player is not updated.
                    if (promptIndex >= promptCount && !tipShowing) {
                        updatePickupFx();
                        scrollLayers();
                        scrollGround();
                        updateSpeed();
                        updateTrain();
                        updateFlyer();
                        updateObstacles();
                        doubleValueBadge.update(frameTime);
                        magnetIcon.update(frameTime);
                        doubleValueIcon.update(frameTime);
                        powerTimerIcon.update(frameTime);
                        updateChaser();
                        // Invincibility lasts 41 frames.
                        if (invincible) {
                            if (blinkTimer < 40) {
                                blinkTimer++;
                            } else {
                                blinkTimer = 0;
                                invincible = false;
                            }
                        }
                        if (state == 24) {
                            return;
                        }
                        try {
                            player.update(frameTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateTips();
                        // Cooldown after a power ends: the counter runs up, any value below 20
                        // jumps to 40, and at 300 the powers unlock, so from 0 it takes 261
                        // frames.
                        if (powerUsed && player.action != 12 && player.action != 13 && player.action != 9 && player.action != 10
                                && player.action != 11 && player.action != 18 && player.action != 19 && player.action != 20
                                && player.action != 14) {
                            powerCooldown++;
                            if (powerCooldown < 20) {
                                powerCooldown = 40;
                            }
                            if (powerCooldown == 300) {
                                powerCooldown = 0;
                                powerUsed = false;
                            }
                        }
                    }
                } else if (continues != 0) {
                    // A run flagged gameOver goes to the continue prompt if continues remain,
                    // otherwise to game over.
                    endDoubleValue();
                    endMagnet();
                    continuePrompt = true;
                } else {
                    loadMenuSprites();
                    endDoubleValue();
                    endMagnet();
                    loadMenuArt();
                    state = 24;
                    applyState();
                }
                // Once-a-second tick from the wall clock, seen as seconds mod 10 changing. It
                // advances the double value, magnet and power timers by one.
                if ((int) (System.currentTimeMillis() / 1000L) % 10 != lastSecond) {
                    lastSecond = (int) (System.currentTimeMillis() / 1000L) % 10;
                    secondsElapsed++;
                    tickDoubleValue();
                    tickMagnet();
                    powerTime++;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                lastError = e.getMessage();
                return;
            }
        }
    }

    /**
     * Draws the HUD. It shows the power icons for owned stock, filled from the bottom while
     * locked, the double value and magnet countdowns, the active power's countdown, and the coin
     * count.
     */
    public void paintHud(Graphics graphics) {
        hudSheet.getFrame(0).paintAt(graphics, 0, 50, 0);
        int top = 5;
        hudSheet.getFrame(1).paintAt(graphics, 240, top, 0);
        if (powerUsed) {
            // With a 60 px icon and a cooldown of 150, the clip shows the lower 30 px.
            int fill = powerCooldown * hudSheet.getFrame(2).getHeight(0) / 300;
            graphics.setClip(0, top + hudSheet.getFrame(2).getHeight(0) - fill + 3 + 5, 240, fill);
            if (bikeStock > 0) {
                hudSheet.getFrame(2).paintAt(graphics, 240, top, 0);
            }
            if (skatesStock > 0) {
                hudSheet.getFrame(3).paintAt(graphics, 240, top, 0);
            }
            if (gliderStock > 0) {
                hudSheet.getFrame(4).paintAt(graphics, 240, top, 0);
            }
            if (maskStock > 0) {
                hudSheet.getFrame(5).paintAt(graphics, 240, top, 0);
            }
            graphics.setClip(0, 0, 240, 400);
        } else {
            if (bikeStock > 0) {
                hudSheet.getFrame(6).paintAt(graphics, 240, top, 0);
            }
            if (skatesStock > 0) {
                hudSheet.getFrame(7).paintAt(graphics, 240, top, 0);
            }
            if (gliderStock > 0) {
                hudSheet.getFrame(8).paintAt(graphics, 240, top, 0);
            }
            if (maskStock > 0) {
                hudSheet.getFrame(9).paintAt(graphics, 240, top, 0);
            }
        }
        if (!doubleValueActive) {
            if (doubleValueBadge.getSequence() != 0) {
                doubleValueBadge.setSequence(0);
            }
        } else {
            // Icons switch to their second sequence in the last three seconds.
            if (doubleValueElapsed <= doubleValueDuration - 3) {
                if (doubleValueIcon.getSequence() != 5) {
                    doubleValueIcon.setSequence(5);
                }
            } else if (doubleValueIcon.getSequence() != 6) {
                doubleValueIcon.setSequence(6);
            }
            doubleValueIcon.paint(graphics);
            int elapsed;
            if (doubleValueElapsed < 0) {
                elapsed = 0;
            } else {
                elapsed = doubleValueElapsed;
            }
            drawWrapped(graphics, "" + (doubleValueDuration - elapsed), 240, 108, 56, 24, 1);
        }
        doubleValueBadge.paint(graphics);
        if (magnetActive) {
            if (magnetElapsed <= magnetDuration - 3) {
                if (magnetIcon.getSequence() != 2) {
                    magnetIcon.setSequence(2);
                }
            } else if (magnetIcon.getSequence() != 3) {
                magnetIcon.setSequence(3);
            }
            magnetIcon.paint(graphics);
            int elapsed;
            if (magnetElapsed < 0) {
                elapsed = 0;
            } else {
                elapsed = magnetElapsed;
            }
            drawWrapped(graphics, "" + (magnetDuration - elapsed), 240, 108, 56, 24, 1);
        }
        if (player.action != 13 && player.action != 12) {
            if (player.action != 9 && player.action != 10) {
                if (player.action != 18 && player.action != 19 && player.action != 20) {
                    if (player.action == 11) {
                        if (powerTime <= player.maskTime - 3) {
                            if (powerTimerIcon.getSequence() != 10) {
                                powerTimerIcon.setSequence(10);
                            }
                        } else if (powerTimerIcon.getSequence() != 11) {
                            powerTimerIcon.setSequence(11);
                        }
                        powerTimerIcon.paint(graphics);
                        short elapsed;
                        if (powerTime < 0) {
                            elapsed = 0;
                        } else {
                            elapsed = powerTime;
                        }
                        drawWrapped(graphics, "" + (player.maskTime - elapsed), 240, 201, 89, 24, 1);
                    }
                } else {
                    if (powerTime <= player.skatesTime - 3) {
                        if (powerTimerIcon.getSequence() != 4) {
                            powerTimerIcon.setSequence(4);
                        }
                    } else if (powerTimerIcon.getSequence() != 7) {
                        powerTimerIcon.setSequence(7);
                    }
                    powerTimerIcon.paint(graphics);
                    short elapsed;
                    if (powerTime < 0) {
                        elapsed = 0;
                    } else {
                        elapsed = powerTime;
                    }
                    if (player.skatesTime - elapsed < 0) {
                        drawWrapped(graphics, "0", 240, 201, 89, 24, 1);
                    } else {
                        drawWrapped(graphics, "" + (player.skatesTime - elapsed), 240, 201, 89, 24, 1);
                    }
                }
            } else {
                if (powerTime <= player.bikeTime - 3) {
                    if (powerTimerIcon.getSequence() != 8) {
                        powerTimerIcon.setSequence(8);
                    }
                } else if (powerTimerIcon.getSequence() != 9) {
                    powerTimerIcon.setSequence(9);
                }
                powerTimerIcon.paint(graphics);
                short elapsed;
                if (powerTime < 0) {
                    elapsed = 0;
                } else {
                    elapsed = powerTime;
                }
                if (player.bikeTime - elapsed < 0) {
                    drawWrapped(graphics, "0", 240, 201, 89, 24, 1);
                } else {
                    drawWrapped(graphics, "" + (player.bikeTime - elapsed), 240, 201, 89, 24, 1);
                }
            }
        } else {
            if (powerTime <= player.gliderTime - 3) {
                if (powerTimerIcon.getSequence() != 12) {
                    powerTimerIcon.setSequence(12);
                }
            } else if (powerTimerIcon.getSequence() != 13) {
                powerTimerIcon.setSequence(13);
            }
            powerTimerIcon.paint(graphics);
            short elapsed;
            if (powerTime < 0) {
                elapsed = 0;
            } else {
                elapsed = powerTime;
            }
            drawWrapped(graphics, "" + (player.gliderTime - elapsed), 240, 201, 89, 24, 1);
        }
        drawWrapped(graphics, "" + coins, 240, 180, 58, 24, 1);
    }

    /**
     * Each layout entry holds a sheet and frame packed as sheet * 10 + frame, an x and a y. The x
     * is scaled to 80% for parallax, so entry x 300 with midLayerOffset -100 draws at 160. The y
     * term is multiplied by 0, so every piece sits at 261.
     */
    public void paintMidScenery(Graphics graphics) {
        int percent = 80;
        for (int i = 0; i < GameData.SCENERY_LAYOUT[1].length; i++) {
            scenerySheets[GameData.SCENERY_LAYOUT[1][i][0] / 10]
                    .paintFrame(graphics, GameData.SCENERY_LAYOUT[1][i][0] % 10, (midLayerOffset + GameData.SCENERY_LAYOUT[1][i][1]) * percent / 100,
                    261 + 0 * (219 - GameData.SCENERY_LAYOUT[1][i][2]), 0);
        }
    }

    /**
     * Same scheme as paintMidScenery, scaled to 50%.
     */
    public void paintFarScenery(Graphics graphics) {
        int percent = 50;
        for (int i = 0; i < GameData.SCENERY_LAYOUT[2].length; i++) {
            scenerySheets[GameData.SCENERY_LAYOUT[2][i][0] / 10]
                    .paintFrame(graphics, GameData.SCENERY_LAYOUT[2][i][0] % 10, (farLayerOffset + GameData.SCENERY_LAYOUT[2][i][1]) * percent / 100,
                    261 + 0 * (219 - GameData.SCENERY_LAYOUT[2][i][2]), 0);
        }
    }

    /**
     * Buildings use the layout's x and y unscaled, shifted by buildingOffset.
     */
    private void paintBuildings(Graphics graphics) {
        for (int i = 0; i < GameData.SCENERY_LAYOUT[0].length; i++) {
            buildingSheets[GameData.SCENERY_LAYOUT[0][i][0] / 10].paintFrame(graphics, GameData.SCENERY_LAYOUT[0][i][0] % 10,
                    buildingOffset + GameData.SCENERY_LAYOUT[0][i][1], GameData.SCENERY_LAYOUT[0][i][2], 0);
        }
    }

    public void loadPlayImage() {
        if (playIntroImage == null) {
            playIntroImage = Resources.getImage(1037);
        }
    }

    public void releasePlayImage() {
        playIntroImage = null;
    }

    /**
     * Sets up the screen just entered: soft keys, title and body text ids, option ranges and text
     * scroll. Some screens also load or release resources here.
     */
    public void applyState() {
        switch (state) {
            case 2:
                leftSoftKey = 14;
                rightSoftKey = 15;
                titleScreenImage = Resources.getImage(1048);
                titleTextId = 0;
                titleY = 190;
                break;
            case 3:
                leftSoftKey = 8;
                rightSoftKey = 0;
                break;
            // Main menu: releases the run, restores the saved wheel, reloads the menu art and
            // sprites, and clears tutorialDone so the next run asks about the tutorial again.
            case 4:
                promptIndex = 0;
                tutorialDone = false;
                leftSoftKey = 0;
                rightSoftKey = 0;
                releaseWorld();
                firstOption = 17;
                lastOption = 24;
                menuWheelY = savedWheelY;
                selectedOption = savedOption;
                selectDelay = 2;
                menuScrollRemaining = 0;
                arrowPress = 0;
                optionChosen = false;
                loadMenuArt();
                loadMenuSprites();
                slideOffset = 0;
                break;
            case 6:
                // Play intro: loads the images that the loading screen shows under some texts.
                leftSoftKey = 13;
                rightSoftKey = 6;
                titleTextId = 29;
                titleY = 20;
                tokenImage = Resources.getImage(3072);
                hintImage = Resources.getImage(21506);
                hintImageAlt = Resources.getImage(21508);
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                break;
            case 7:
                releaseBackground();
                rightSoftKey = 7;
                break;
            case 9:
                leftSoftKey = 5;
                rightSoftKey = 12;
                titleTextId = 21;
                titleY = 90;
                selectedOption = 0;
                optionsY = 185;
                firstOption = 67;
                lastOption = 68;
                scrollY = 0;
                break;
            case 11:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 23;
                titleY = 90;
                selectedOption = 0;
                break;
            case 12:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 22;
                titleY = 90;
                selectedOption = 0;
                break;
            case 13:
            case 26:
                leftSoftKey = 14;
                rightSoftKey = 15;
                titleTextId = 1;
                titleY = 90;
                break;
            case 14:
                // Pause menu: its options are strings 31 and 32.
                stopSound();
                leftSoftKey = 0;
                rightSoftKey = 6;
                firstOption = 31;
                lastOption = 32;
                optionsY = 134;
                optionSpacing = 25;
                selectedOption = 0;
                loadMenuArt();
                break;
            case 15:
                leftSoftKey = 0;
                rightSoftKey = 12;
                firstOption = 36;
                lastOption = 37;
                optionsY = 185;
                titleY = 90;
                optionSpacing = 25;
                selectedOption = 0;
                selectDelay = 2;
                optionChosen = false;
                scrollY = 0;
                break;
            case 19:
                leftSoftKey = 14;
                rightSoftKey = 15;
                titleTextId = 2;
                titleY = 190;
                break;
            case 20:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 36;
                selectedOption = 0;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                bodyTextId = 36;
                titleY = 90;
                break;
            case 21:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 37;
                selectedOption = 0;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                bodyTextId = 37;
                titleY = 90;
                break;
            case 22:
                leftSoftKey = 8;
                rightSoftKey = 6;
                titleTextId = 30;
                titleY = 190;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                break;
            case 23:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 19;
                titleY = 90;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                selectedOption = 0;
                break;
            case 24:
                {
                    // Game over: scores the run. With distance 5000, 30 coins, two bike uses and
                    // three enemies, the score is 5000 + 300 + 200 + 300 = 5800. A tie with
                    // highScore counts as new. Stats are updated in metres, progress is saved, the
                    // run is released, and a sheet for the game-over picture is loaded into
                    // chaserSheet.
                    displayedScore = distance;
                    stopSound();
                    titleY = 125;
                    scrollBarPos = 0;
                    scrollY = 0;
                    textY = 0;
                    titleTextId = 28;
                    totalCoins += coins;
                    int powerBonus = (bonusCount + doubleValueUses + magnetUses + bikeUses) * 100;
                    score = distance + coins * 10 + powerBonus + enemiesDefeated * 100;
                    newHighScore = score >= highScore;
                    if (newHighScore) {
                        highScore = score;
                    }
                    longestDistance = distance / 10 > longestDistance ? distance / 10 : longestDistance;
                    totalDistance += distance / 10;
                    totalCoinsCollected += coins;
                    leftSoftKey = 16;
                    rightSoftKey = 6;
                    accessSaveBlock(1);
                    releaseWorld();
                    loadMenuSprites();
                    chaserSheet = Resources.loadSheet(2048);
                    chaserSheet.load(Resources.loadBytes(2049));
                    break;
                }
            case 25:
                // Loading: makes sure the hint images exist and picks a random text from 58 to 64.
                if (hintImage == null) {
                    hintImage = Resources.getImage(21506);
                }
                if (hintImageAlt == null) {
                    hintImageAlt = Resources.getImage(21508);
                }
                titleTextId = randomInt(58, 64);
                break;
            case 27:
                // Upgrades: text 66 replaces 65 once all six upgrades are at level 5.
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 19;
                bodyTextId = 65;
                if (magnetLevel >= 5 && maskLevel >= 5 && skatesLevel >= 5 && gliderLevel >= 5 && doubleValueLevel >= 5 && bikeLevel >= 5) {
                    bodyTextId = 66;
                }
                titleY = 90;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                selectedOption = 0;
                upgradeCursorY = 0;
                upgradeListY = 0;
                break;
            case 28:
                leftSoftKey = 0;
                rightSoftKey = 12;
                firstOption = 40;
                lastOption = 41;
                optionsY = 185;
                titleY = 90;
                optionSpacing = 25;
                selectedOption = 0;
                selectDelay = 2;
                optionChosen = false;
                titleTextId = 39;
                break;
            case 29:
                leftSoftKey = 8;
                rightSoftKey = 0;
                break;
            case 30:
                leftSoftKey = 0;
                rightSoftKey = 12;
                break;
            case 31:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 67;
                selectedOption = 0;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                titleY = 90;
                break;
            case 32:
                leftSoftKey = 0;
                rightSoftKey = 12;
                titleTextId = 68;
                selectedOption = 0;
                scrollBarPos = 0;
                scrollY = 0;
                textY = 0;
                titleY = 90;
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first logo for 31 frames, then loads the second logo and switches to state 1.
     */
    public void paintFirstLogo(Graphics graphics) {
        titleY = 85;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 400);
        graphics.drawImage(firstLogo, 120 - firstLogo.getWidth() / 2, 200 - firstLogo.getHeight() / 2, 20);
        splashTimer++;
        if (splashTimer > 30) {
            firstLogo = null;
            secondLogo = Resources.getImage(1050);
            splashTimer = 0;
            state = 1;
            applyState();
        }
    }

    /**
     * Shows the second logo for 31 frames, then moves to the sound prompt (2).
     */
    public void paintSecondLogo(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 400);
        graphics.drawImage(secondLogo, 120 - secondLogo.getWidth() / 2, 200 - secondLogo.getHeight() / 2, 20);
        splashTimer++;
        if (splashTimer > 30) {
            secondLogo = null;
            splashTimer = 0;
            state = 2;
            applyState();
        }
    }

    public void paintSoundPrompt(Graphics graphics) {
        graphics.setColor(1);
        graphics.fillRect(0, 0, 240, 400);
        drawWrapped(graphics, strings.get(titleTextId), 180, 120, titleY, 17, 2);
        paintSoftKeys(graphics);
    }

    public void paintTitle(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 400);
        graphics.drawImage(titleScreenImage, 0, 0, 20);
        graphics.setColor(-1);
        paintSoftKeys(graphics);
    }

    /**
     * Loads the menu and shop sheets only when missing, and makes the menu sheet active.
     */
    public void loadMenuSprites() {
        if (mainMenuSheet == null) {
            mainMenuSheet = Resources.loadSheet(26625);
            mainMenuSheet.load(Resources.loadBytes(26627));
        }
        if (shopSheet == null) {
            shopSheet = Resources.loadSheet(1024);
            shopSheet.load(Resources.loadBytes(1028));
        }
        activeMenuSheet = mainMenuSheet;
    }

    public void resetMoreGames() {}

    public void releaseMoreGamesAnim() {
        moreGamesAnim = null;
    }

    public void clearMenuSprite() {
        mainMenuSheet = null;
    }

    /**
     * Main menu: the wheel is drawn twice, 320 px apart, inside an 80 px window, so a scroll past
     * either end still shows an entry. The sound entry uses frame 10 or 11 and the others frame 8
     * or 9, depending on soundOn. Arrows nudge 2 px while arrowPress is set, and selectDelay
     * counts down here once an entry is chosen.
     */
    public void paintMenu(Graphics graphics) {
        titleScreenImage = null;
        if (state == 4) {
            paintMenuBackground(graphics);
            mainMenuSheet.getFrame(15).paintAt(graphics, 0, 0, 0);
            graphics.translate(0, 40);
            graphics.setClip(0, 136, 240, 80);
            int x = 120;
            int wheelY = this.menuWheelY;
            mainMenuSheet.getFrame(selectedOption).paintAt(graphics, x, wheelY, 0);
            mainMenuSheet.getFrame(selectedOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).paintAt(graphics, x, wheelY, 0);
            mainMenuSheet.getFrame(selectedOption).paintAt(graphics, x, wheelY + 320, 0);
            mainMenuSheet.getFrame(selectedOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).paintAt(graphics, x, wheelY + 320, 0);
            graphics.setClip(0, 0, 240, 400);
            mainMenuSheet.getFrame(13).paintAt(graphics, 120, 121 - (arrowPress > 0 ? 2 : 0), 0);
            mainMenuSheet.getFrame(14).paintAt(graphics, 120, 231 + (arrowPress < 0 ? 2 : 0), 0);
            graphics.translate(0, -40);
            if (optionChosen && selectDelay > 0) {
                selectDelay--;
            }
        } else if (state == 14) {
            // Pause menu: both options are drawn alike, and entry 32 appends the sound state
            // string.
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 400);
            int spacing = 30;
            for (int i = 0; i <= lastOption - firstOption; i++) {
                if (firstOption + i == 32) {
                    if (i == selectedOption) {
                        drawText(graphics,
                                String.valueOf(strings.get(firstOption + i)) + " " + strings.get(soundOn ? 34 : 35),
                                120, optionsY + i * spacing + 40, 17, 2);
                    } else {
                        drawText(graphics,
                                String.valueOf(strings.get(firstOption + i)) + " " + strings.get(soundOn ? 34 : 35),
                                120, optionsY + i * spacing + 40, 17, 2);
                    }
                } else if (i == selectedOption) {
                    drawText(graphics, strings.get(firstOption + i), 120, optionsY + i * spacing + 40, 17, 2);
                } else {
                    drawText(graphics, strings.get(firstOption + i), 120, optionsY + i * spacing + 40, 17, 2);
                }
            }
        }
        paintSoftKeys(graphics);
    }

    public void paintMenuBackground(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
    }

    /**
     * Draws the shop, upgrade and text screens. Sub-screens slide in from the right: content is
     * drawn at 240 - slideOffset while the old wheel slides out, and the soft keys appear only
     * once the slide is over.
     */
    public void paintInfoScreen(Graphics graphics) {
        paintMenuBackground(graphics);
        if (state == 23) {
            // Item shop: shows the coins, stock and price of the selected item, with a 'Purchase'
            // label only when the item is affordable.
            int panelX = 115;
            mainMenuSheet.getFrame(41).paint(graphics);
            drawText(graphics, "COINS: " + totalCoins, 240 - panelX - 10, 140, 20, 2);
            switch (selectedOption) {
                case 0:
                    drawText(graphics, "STOCK: " + maskStock, 240 - panelX - 10, 190, 20, 2);
                    if (totalCoins >= 2000) {
                        drawText(graphics, "COST: 2000", 240 - panelX - 10, 165, 20, 2);
                        drawText(graphics, "Purchase", 5, 385, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 2000", 240 - panelX - 10, 165, 20, 2);
                    break;
                case 1:
                    drawText(graphics, "STOCK: " + skatesStock, 240 - panelX - 10, 190, 20, 2);
                    if (totalCoins >= 1000) {
                        drawText(graphics, "COST: 1000", 240 - panelX - 10, 165, 20, 2);
                        drawText(graphics, "Purchase", 5, 385, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 1000", 240 - panelX - 10, 165, 20, 2);
                    break;
                case 2:
                    drawText(graphics, "STOCK: " + gliderStock, 240 - panelX - 10, 190, 20, 2);
                    if (totalCoins >= 1000) {
                        drawText(graphics, "COST: 1000", 240 - panelX - 10, 165, 20, 2);
                        drawText(graphics, "Purchase", 5, 385, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 1000", 240 - panelX - 10, 165, 20, 2);
                    break;
                case 3:
                    drawText(graphics, "STOCK: " + bikeStock, 240 - panelX - 10, 190, 20, 2);
                    if (totalCoins >= 800) {
                        drawText(graphics, "COST: 800", 240 - panelX - 10, 165, 20, 2);
                        drawText(graphics, "Purchase", 5, 385, 20, 2);
                        break;
                    }
                    drawText(graphics, "COST: 800", 240 - panelX - 10, 165, 20, 2);
                    break;
                default:
                    break;
            }
            shopSheet.getFrame(selectedOption + 6).paint(graphics);
            drawWrapped(graphics, shopItems[selectedOption], 240, 120, titleY, 17, 2);
            shopSheet.getFrame(11).paint(graphics);
            shopSheet.getFrame(10).paint(graphics);
        } else if (state == 27) {
            // Upgrades: six rows at 60 px, each showing frame 13 + its level, clipped to y 70 to
            // 250. The cursor frame is drawn at upgradeCursorY.
            int margin = 50;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 400);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setClip(0, 70, 240, 180);
            shopSheet.getFrame(21).paintAt(graphics, 0, upgradeListY, 0);
            shopSheet.getFrame(13 + maskLevel).paintAt(graphics, 0, upgradeListY, 0);
            shopSheet.getFrame(13 + skatesLevel).paintAt(graphics, 0, upgradeListY + 60, 0);
            shopSheet.getFrame(13 + gliderLevel).paintAt(graphics, 0, upgradeListY + 120, 0);
            shopSheet.getFrame(13 + magnetLevel).paintAt(graphics, 0, upgradeListY + 180, 0);
            shopSheet.getFrame(13 + bikeLevel).paintAt(graphics, 0, upgradeListY + 240, 0);
            shopSheet.getFrame(13 + doubleValueLevel).paintAt(graphics, 0, upgradeListY + 300, 0);
            shopSheet.getFrame(20).paintAt(graphics, 0, upgradeCursorY, 0);
            graphics.setClip(0, 0, 240, 400);
            graphics.drawImage(arrowDown, 120, 265, 24);
            graphics.drawImage(arrowUp, 120, 55, 24);
            // Shows the cost of the next level of the selected upgrade, and nothing at level 5.
            // The coins line moves from 365 up to 325 when the 'Upgrade' label is shown.
            switch (selectedOption) {
                case 0:
                    if (maskLevel < 5) {
                        if (totalCoins >= GameData.MASK_UPGRADE_COSTS[maskLevel]) {
                            drawText(graphics, "COST: " + GameData.MASK_UPGRADE_COSTS[maskLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.MASK_UPGRADE_COSTS[maskLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                case 1:
                    if (skatesLevel < 5) {
                        if (totalCoins >= GameData.SKATES_UPGRADE_COSTS[skatesLevel]) {
                            drawText(graphics, "COST: " + GameData.SKATES_UPGRADE_COSTS[skatesLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.SKATES_UPGRADE_COSTS[skatesLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                case 2:
                    if (gliderLevel < 5) {
                        if (totalCoins >= GameData.GLIDER_UPGRADE_COSTS[gliderLevel]) {
                            drawText(graphics, "COST: " + GameData.GLIDER_UPGRADE_COSTS[gliderLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.GLIDER_UPGRADE_COSTS[gliderLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                case 3:
                    if (magnetLevel < 5) {
                        if (totalCoins >= GameData.MAGNET_UPGRADE_COSTS[magnetLevel]) {
                            drawText(graphics, "COST: " + GameData.MAGNET_UPGRADE_COSTS[magnetLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.MAGNET_UPGRADE_COSTS[magnetLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                case 4:
                    if (bikeLevel < 5) {
                        if (totalCoins >= GameData.BIKE_UPGRADE_COSTS[bikeLevel]) {
                            drawText(graphics, "COST: " + GameData.BIKE_UPGRADE_COSTS[bikeLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.BIKE_UPGRADE_COSTS[bikeLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                case 5:
                    if (doubleValueLevel < 5) {
                        if (totalCoins >= GameData.DOUBLE_VALUE_UPGRADE_COSTS[doubleValueLevel]) {
                            drawText(graphics, "COST: " + GameData.DOUBLE_VALUE_UPGRADE_COSTS[doubleValueLevel], 240 - margin, upgradeCursorY + 75 + 35,
                                    24, 2);
                            drawText(graphics, "Upgrade", 5, 385, 20, 2);
                            drawText(graphics, "Coins Available: " + totalCoins, 120, 325, 17, 2);
                            break;
                        }
                        drawText(graphics, "COST: " + GameData.DOUBLE_VALUE_UPGRADE_COSTS[doubleValueLevel], 240 - margin, upgradeCursorY + 75 + 35, 24,
                                2);
                        drawText(graphics, "Coins Available: " + totalCoins, 120, 365, 17, 2);
                    }
                    break;
                default:
                    break;
            }
        }
        if (state == 2 || state == 19) {
            drawWrapped(graphics, strings.get(titleTextId), 180, 120, titleY + 10, 17, 2);
        }
        switch (state) {
            case 11:
                bodyTextId = 43;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
                graphics.drawImage(titleImage, 120, 5, 17);
                activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
                paintSlidingWheel(graphics);
                drawWrapped(graphics, strings.get(titleTextId), 240, 120 + (240 - slideOffset), titleY, 17, 2);
                if (scrollY > 45) {
                    drawWrapped(graphics, "Privacy Policy", 240, 120, 230, 17, 2);
                    drawWrapped(graphics, "_____ ___", 240, 120, 232, 17, 2);
                    drawWrapped(graphics, "Tap", 240, 120, 255, 17, 2);
                }
                paintSlidingText(graphics, 43, 240 - slideOffset, 140, 150, 110);
                break;
            case 12:
                bodyTextId = 42;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
                graphics.drawImage(titleImage, 120, 5, 17);
                activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
                paintSlidingWheel(graphics);
                drawWrapped(graphics, strings.get(titleTextId), 240, 115 + (240 - slideOffset), titleY, 17, 2);
                paintSlidingText(graphics, 42, 240 - slideOffset, 140, 150, 110);
                break;
            case 13:
                bodyTextId = 24;
                graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
                graphics.drawImage(titleImage, 120, 5, 17);
                activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
                paintSlidingWheel(graphics);
                drawWrapped(graphics, strings.get(bodyTextId), 240, 120 + (240 - slideOffset), titleY, 17, 2);
                paintSlidingText(graphics, 1, 240 - slideOffset, 200, 150, 110);
                break;
            case 15:
                {
                    mainMenuSheet.getFrame(0).paint(graphics);
                    titleTextId = 38;
                    graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                    graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
                    graphics.drawImage(titleImage, 120, 5, 17);
                    activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
                    paintSlidingWheel(graphics);
                    drawWrapped(graphics, strings.get(titleTextId), 240, 120 + (240 - slideOffset), titleY, 17, 2);
                    paintSlidingText(graphics, 47, 240 - slideOffset, 150, 150, 110);
                    break;
                }
            case 23:
                bodyTextId = 51;
                paintScrollText(graphics, 51 + selectedOption, 230, 180, 40);
                break;
            case 26:
                bodyTextId = 25;
                drawWrapped(graphics, strings.get(bodyTextId), 240, 120, titleY - 2, 17, 2);
                paintScrollText(graphics, 4, 150, 180, 90);
                break;
            case 27:
                bodyTextId = 65;
                if (magnetLevel >= 5 && maskLevel >= 5 && skatesLevel >= 5 && gliderLevel >= 5 && doubleValueLevel >= 5 && bikeLevel >= 5) {
                    bodyTextId = 66;
                }
                drawWrapped(graphics, strings.get(bodyTextId), 180, 120, 5, 17, 2);
                break;
            case 28:
                {
                    int spacing = 30;
                    graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
                    graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
                    graphics.drawImage(titleImage, 120, 5, 17);
                    activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
                    paintSlidingWheel(graphics);
                    drawWrapped(graphics, strings.get(titleTextId), 240, 120 + (240 - slideOffset), titleY, 17, 2);
                    for (int i = 0; i <= lastOption - firstOption; i++) {
                        if (i == selectedOption) {
                            drawText(graphics, strings.get(firstOption + i), 120 + (240 - slideOffset), optionsY + i * spacing - 1, 17, 2);
                        } else {
                            drawText(graphics, strings.get(firstOption + i), 120 + (240 - slideOffset), optionsY + i * spacing, 17, 2);
                        }
                    }
                    break;
                }
            default:
                break;
        }
        // One slide step per frame, so the slide from 0 to 240 takes 12 frames.
        transitioning = false;
        if (slideOffset < 240) {
            slideOffset += 20;
            transitioning = true;
        }
        if (!transitioning) {
            paintSoftKeys(graphics);
        }
    }

    // Draws the menu wheel sliding out to the left while a sub screen slides in.
    public void paintSlidingWheel(Graphics graphics) {
        if (slideOffset < 240) {
            graphics.translate(0, 40);
            graphics.setClip(0, 136, 240, 80);
            // x follows slideOffset, so the wheel and its arrows leave together; the wheel shows
            // the entry that opened this screen.
            int x = 120 - slideOffset;
            int wheelY = this.menuWheelY;
            mainMenuSheet.getFrame(lastMenuOption).paintAt(graphics, x, wheelY, 0);
            mainMenuSheet.getFrame(lastMenuOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).paintAt(graphics, x, wheelY, 0);
            mainMenuSheet.getFrame(lastMenuOption).paintAt(graphics, x, wheelY + 320, 0);
            mainMenuSheet.getFrame(lastMenuOption == 4 ? soundOn ? 10 : 11 : soundOn ? 8 : 9).paintAt(graphics, x, wheelY + 320, 0);
            graphics.setClip(0, 0, 240, 400);
            mainMenuSheet.getFrame(13).paintAt(graphics, x, 121 - (arrowPress > 0 ? 2 : 0), 0);
            mainMenuSheet.getFrame(14).paintAt(graphics, x, 231 + (arrowPress < 0 ? 2 : 0), 0);
            graphics.translate(0, -40);
        }
    }

    /**
     * Leaderboard menu with the same slide. The selected option is shifted 2 px right and 1 px up
     * and drawn in the large font.
     */
    public void paintLeaderboardMenu(Graphics graphics) {
        int spacing = 30;
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
        activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
        paintSlidingWheel(graphics);
        for (int i = 0; i <= lastOption - firstOption; i++) {
            if (i == selectedOption) {
                drawText(graphics, strings.get(firstOption + i), 122 + (240 - slideOffset), optionsY + i * spacing - 1, 17, 2);
            } else {
                drawText(graphics, strings.get(firstOption + i), 120 + (240 - slideOffset), optionsY + i * spacing, 17, 1);
            }
        }
        if (titleTextId != 0) {
            drawText(graphics, strings.get(titleTextId), 120 + (240 - slideOffset), titleY, 17, 2);
        }
        transitioning = false;
        if (slideOffset < 240) {
            slideOffset += 20;
            transitioning = true;
        }
        if (!transitioning) {
            paintSoftKeys(graphics);
        }
    }

    /**
     * Game-over screen: the picture is chosen by deathCause from the sheet applyState(24) loaded,
     * with its text (deathCause 2 and 3 share text 56).
     */
    public void paintGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 400);
        paintMenuBackground(graphics);
        activeMenuSheet.getFrame(50).paint(graphics);
        titleTextId = 28;
        chaserSheet.getFrame(deathCause).paintAt(graphics, 120, 190, 0);
        switch (deathCause) {
            case 0:
                paintScrollText(graphics, 55, 200, 190, 110);
                break;
            case 1:
                paintScrollText(graphics, 57, 200, 190, 110);
                break;
            case 2:
                paintScrollText(graphics, 56, 200, 190, 110);
                break;
            case 3:
                paintScrollText(graphics, 56, 200, 190, 110);
                break;
            default:
                break;
        }
        // displayedScore counts toward highScore by 100 while more than 100 below it, then by 10,
        // then by 1.
        if (displayedScore < highScore) {
            if (displayedScore < highScore - 100) {
                displayedScore += 100;
            } else if (displayedScore < highScore - 10) {
                displayedScore += 10;
            } else if (displayedScore < highScore) {
                displayedScore++;
            }
        }
        drawWrapped(graphics, "   Your Score :  " + score, 240, 120, titleY + 60 + 40, 17, 2);
        drawWrapped(graphics, "   You Ran :  " + distance / 10 + " meters ", 240, 120,
                titleY + 80 + 40, 17, 2);
        drawWrapped(graphics, "   Coins:  " + coins, 240, 120, titleY + 100 + 40, 17, 2);
        // The highscore notice shows on 3 of every 5 frames.
        if (newHighScore) {
            if (blinkPhase == 4) {
                blinkPhase = 0;
            } else {
                blinkPhase++;
            }
            if (blinkPhase < 3) {
                drawWrapped(graphics, "  New Highscore!!! ", 240, 120, titleY + 120 + 40, 17, 2);
            }
        }
        paintSoftKeys(graphics);
        graphics.setColor(65280);
    }

    public void paintMoreGamesDetail(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
        activeMenuSheet.getFrame(41).paint(graphics);
        drawWrapped(graphics, strings.get(titleTextId), 240, 115, titleY, 17, 2);
        paintScrollText(graphics, 47, 150, 150, 110);
        paintSoftKeys(graphics);
    }

    public void paintMoreGames(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
        activeMenuSheet.getFrame(41).paint(graphics);
        drawWrapped(graphics, strings.get(titleTextId), 240, 115, titleY, 17, 2);
        paintScrollText(graphics, 47, 150, 150, 110);
        paintSoftKeys(graphics);
    }

    /**
     * Stats screen with the same slide: high score, longest run in metres and total coins
     * collected.
     */
    public void paintStats(Graphics graphics) {
        int top = 60;
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
        activeMenuSheet.getFrame(51).paintAt(graphics, 240 - slideOffset, 0, 0);
        paintSlidingWheel(graphics);
        drawWrapped(graphics, "High Score", 240, 120 + (240 - slideOffset), titleY + top, 17, 1);
        drawWrapped(graphics, "" + highScore, 240, 120 + (240 - slideOffset), titleY + top + 20, 17, 1);
        drawWrapped(graphics, "Longest Distance Run", 240, 120 + (240 - slideOffset), titleY + top + 40, 17, 1);
        drawWrapped(graphics, longestDistance + " m", 240, 120 + (240 - slideOffset), titleY + top + 60, 17, 1);
        drawWrapped(graphics, "Total Coins Collected", 240, 120 + (240 - slideOffset), titleY + top + 80, 17, 1);
        drawWrapped(graphics, "" + totalCoinsCollected, 240, 120 + (240 - slideOffset), titleY + top + 100, 17, 1);
        if (titleTextId != 0) {
            drawText(graphics, strings.get(titleTextId), 120 + (240 - slideOffset), titleY, 17, 2);
        }
        transitioning = false;
        if (slideOffset < 240) {
            slideOffset += 20;
            transitioning = true;
        }
        if (!transitioning) {
            paintSoftKeys(graphics);
        }
    }

    public void paintLeaderboardInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, -slideOffset, 0, 20);
        graphics.drawImage(backgroundImage, 240 - slideOffset, 0, 20);
        graphics.drawImage(titleImage, 120, 5, 17);
        activeMenuSheet.getFrame(41).paint(graphics);
        drawWrapped(graphics, strings.get(titleTextId), 240, 115, titleY, 17, 2);
        paintSoftKeys(graphics);
    }

    /**
     * Play intro: title, picture, popup and a scrolling text box.
     */
    public void paintPlayIntro(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        drawWrapped(graphics, strings.get(titleTextId), 240, 120, titleY - 10, 17, 2);
        graphics.drawImage(playIntroImage, 120, 50, 17);
        popupSheet.getFrame(0).paintAt(graphics, 120 - popupWidth / 2 - 5, 200 - popupHeight / 2 + 70, 0);
        paintScrollText(graphics, 49, 220, 180, 70);
        paintSoftKeys(graphics);
    }

    public void paintConfirm(Graphics graphics) {}

    /**
     * Left label at the bottom left, right label right-aligned at the bottom right; id 0 draws
     * nothing.
     */
    public final void paintSoftKeys(Graphics graphics) {
        graphics.setColor(0);
        if (leftSoftKey != 0) {
            drawText(graphics, strings.get(leftSoftKey), 5, 385, 20, 2);
        }
        if (rightSoftKey != 0) {
            drawText(graphics, strings.get(rightSoftKey), 235, 385, 24, 2);
        }
    }

    // Splits a text on '#' separators.
    public String[] splitLines(String text) {
        // For example 'a # b#c' gives 'a', 'b' and 'c'. Every part but the last is trimmed, and
        // the array has one more entry than there are '#' characters.
        int count = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '#') {
                count++;
            }
        }
        String[] parts = new String[count + 1];
        String rest = text.trim();
        for (int i = 0; i < count; i++) {
            int indexOf = rest.indexOf('#', 0);
            if (indexOf != -1) {
                parts[i] = rest.substring(0, indexOf).trim();
                rest = rest.substring(indexOf + 1);
            }
        }
        parts[count] = rest;
        return parts;
    }

    /**
     * Lays out a string in the small font, draws it clipped to whole lines, and adds arrows when
     * more text lies below or above. In state 12 the app's MIDlet-Version property is inserted
     * after the first '#' part, so that text needs at least one '#'.
     */
    public void paintScrollText(Graphics graphics, int textId, int top, int wrapWidth, int height) {
        if (state == 12) {
            String[] parts = splitLines(strings.get(textId));
            String text = String.valueOf(parts[0]) + " "
                    + super.midlet.getAppProperty("MIDlet-Version") + parts[1];
            textLayout.layout(smallFont, text, wrapWidth);
        } else if (state != 6 && state != 11 && state != 23 && state != 27 && state != 5) {
            textLayout.layout(smallFont, strings.get(textId), wrapWidth);
        } else {
            textLayout.layout(smallFont, strings.get(textId), wrapWidth);
        }
        // textY is set to the top only at scroll 0. update moves it by one line height per scroll
        // step.
        if (scrollY == 0) {
            textY = top + 3;
        }
        // Clip height is rounded down to whole lines: 110 px with 16 px lines shows 96 px.
        int clipHeight = height / textLayout.getLineHeight() * textLayout.getLineHeight();
        swapKeyBuffers();
        this.viewHeight = height;
        // scrollBarPos scales the scroll to the view height. It is skipped when the text fits
        // exactly, which would otherwise divide by 0.
        if (lineCount - visibleLines != 0) {
            scrollBarPos = scrollY * this.viewHeight / (lineCount - visibleLines);
        }
        graphics.setClip(0, top, 240, clipHeight);
        textLayout.paint(graphics, 120 - textLayout.getWidth() / 2, textY - 3, 17);
        if (state == 21) {
            moreGamesAnim.update(frameTime);
            moreGamesAnim.setX(85);
            moreGamesAnim.setY(textY + 105);
            moreGamesAnim.paint(graphics);
        }
        graphics.setClip(0, 0, 240, 400);
        // The line counts are stored after painting, so update's scroll limits use this frame's
        // layout on the next tick.
        textHeight = textLayout.getLineHeight() * textLayout.getLineCount();
        lineCount = textLayout.getLineCount();
        visibleLines = height / textLayout.getLineHeight();
        if (lineCount > visibleLines + scrollY) {
            if (state != 21 && state != 23 && state != 20 && state != 6) {
                graphics.drawImage(arrowDown, 118, top + height + 20, 24);
            } else if (state != 23 && state != 21 && state != 20) {
                if (state == 6) {
                    graphics.drawImage(arrowDown, 110, top + height + 15, 24);
                } else {
                    graphics.drawImage(arrowDown, 110, top + height + 25, 24);
                }
            } else {
                graphics.drawImage(arrowDown, 110, top + height + 5, 24);
            }
        }
        if (scrollY > 0) {
            if (state != 21 && state != 23 && state != 20 && state != 6) {
                graphics.drawImage(arrowUp, 140, top + height + 20, 24);
            } else if (state != 23 && state != 21 && state != 20) {
                if (state == 6) {
                    graphics.drawImage(arrowUp, 140, top + height + 15, 24);
                } else {
                    graphics.drawImage(arrowUp, 140, top + height + 25, 24);
                }
            } else {
                graphics.drawImage(arrowUp, 140, top + height + 5, 24);
            }
        }
    }

    /**
     * Same as paintScrollText but shifted by offsetX, so the text slides in with its screen.
     */
    public void paintSlidingText(Graphics graphics, int textId, int offsetX, int top, int wrapWidth, int height) {
        if (state == 12) {
            String[] parts = splitLines(strings.get(textId));
            String text = String.valueOf(parts[0]) + " "
                    + super.midlet.getAppProperty("MIDlet-Version") + parts[1];
            textLayout.layout(smallFont, text, wrapWidth);
        } else if (state != 6 && state != 11 && state != 23 && state != 27 && state != 5) {
            textLayout.layout(smallFont, strings.get(textId), wrapWidth);
        } else {
            textLayout.layout(smallFont, strings.get(textId), wrapWidth);
        }
        if (scrollY == 0) {
            textY = top + 3;
        }
        int clipHeight = height / textLayout.getLineHeight() * textLayout.getLineHeight();
        this.viewHeight = height;
        if (lineCount - visibleLines != 0) {
            scrollBarPos = scrollY * this.viewHeight / (lineCount - visibleLines);
        }
        graphics.setClip(offsetX, top, 240, clipHeight);
        textLayout.paint(graphics, offsetX + 120 - textLayout.getWidth() / 2, textY - 3, 17);
        graphics.setClip(0, 0, 240, 400);
        textHeight = textLayout.getLineHeight() * textLayout.getLineCount();
        lineCount = textLayout.getLineCount();
        visibleLines = height / textLayout.getLineHeight();
        if (lineCount > visibleLines + scrollY) {
            if (state != 21) {
                graphics.drawImage(arrowDown, offsetX + 120 - 10, top + height + 20, 24);
            } else {
                graphics.drawImage(arrowDown, offsetX + 120 - 10, top + height + 25, 24);
            }
        }
        if (scrollY > 0) {
            if (state != 21) {
                graphics.drawImage(arrowUp, offsetX + 120 + 20, top + height + 20, 24);
            } else {
                graphics.drawImage(arrowUp, offsetX + 120 + 20, top + height + 25, 24);
            }
        }
    }

    /**
     * Lays out text in font 1 (small) or font 2 (large) within wrapWidth, then draws it. Anchor 24
     * (Graphics.RIGHT | TOP) right-aligns at x, 17 (HCENTER | TOP) centers on x, and anything else
     * draws from x. Any other font value redraws the previous layout.
     */
    public void drawWrapped(Graphics graphics, String text, int wrapWidth, int x, int y, int anchor, int font) {
        switch (font) {
            case 1:
                {
                    textLayout.layout(smallFont, text, wrapWidth);
                    break;
                }
            case 2:
                {
                    textLayout.layout(largeFont, text, wrapWidth);
                    break;
                }
            default:
                break;
        }
        if (anchor == 24) {
            textLayout.paint(graphics, x - textLayout.getWidth(), y, anchor);
        } else {
            textLayout.paint(graphics, anchor == 17 ? x - textLayout.getWidth() / 2 : x, y, anchor);
        }
    }

    /**
     * Draws one line in font 1 or 2; other font values draw nothing.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int anchor, int font) {
        switch (font) {
            case 1:
                smallFont.drawString(graphics, text, x, y, anchor);
                break;
            case 2:
                largeFont.drawString(graphics, text, x, y, anchor);
                break;
            default:
                break;
        }
    }

    public static void debugLog(String text) {}

    public static void stopSound() {
        soundManager.stop();
    }

    /**
     * Does nothing while sound is off. Otherwise it stops the current sound and plays 0 or 1
     * looping (count -1), or any other id as sound 2 once.
     */
    public static void playSound(int sound) {
        if (soundOn) {
            stopSound();
            if (sound == 0) {
                soundManager.play(0, -1);
            } else if (sound == 1) {
                soundManager.play(1, -1);
            } else {
                soundManager.play(2, 1);
            }
        }
    }

    // 0 loads the saved progress, 1 stores it.
    public void accessSaveBlock(int mode) {
        if (mode == 0) {
            // Reading and writing follow the same order: 16 ints, then deviceId as a string, in a
            // 256-byte buffer. Changing one side without the other shifts every later field.
            Engine.readBuffer = loadRecordStore(0);
            Engine.readPos = 0;
            if (Engine.readBuffer != null) {
                highScore = Engine.readInt();
                totalCoins = Engine.readInt();
                gliderStock = Engine.readInt();
                skatesStock = Engine.readInt();
                bikeStock = Engine.readInt();
                maskStock = Engine.readInt();
                longestDistance = Engine.readInt();
                totalDistance = Engine.readInt();
                totalCoinsCollected = Engine.readInt();
                maskLevel = Engine.readInt();
                skatesLevel = Engine.readInt();
                gliderLevel = Engine.readInt();
                magnetLevel = Engine.readInt();
                doubleValueLevel = Engine.readInt();
                bikeLevel = Engine.readInt();
                continues = Engine.readInt();
                deviceId = Engine.readString();
            } else {
                // No record yet: every value starts at 0, and the device id comes from the
                // platform or, failing that, from a non-negative random seed. The defaults are
                // then saved at once.
                highScore = 0;
                totalCoins = 0;
                gliderStock = 0;
                skatesStock = 0;
                bikeStock = 0;
                maskStock = 0;
                longestDistance = 0;
                totalDistance = 0;
                totalCoinsCollected = 0;
                maskLevel = 0;
                skatesLevel = 0;
                gliderLevel = 0;
                magnetLevel = 0;
                doubleValueLevel = 0;
                bikeLevel = 0;
                continues = 0;
                deviceSeed = random.nextInt();
                deviceId = Engine.readDeviceId();
                if (deviceSeed < 0L) {
                    deviceSeed *= -1L;
                }
                if (deviceId == null) {
                    deviceId = "" + deviceSeed;
                }
                accessSaveBlock(1);
            }
            Engine.readBuffer = null;
        } else if (mode == 1) {
            Engine.writeBuffer = new byte[256];
            Engine.writePos = 0;
            Engine.writeInt(highScore);
            Engine.writeInt(totalCoins);
            Engine.writeInt(gliderStock);
            Engine.writeInt(skatesStock);
            Engine.writeInt(bikeStock);
            Engine.writeInt(maskStock);
            Engine.writeInt(longestDistance);
            Engine.writeInt(totalDistance);
            Engine.writeInt(totalCoinsCollected);
            Engine.writeInt(maskLevel);
            Engine.writeInt(skatesLevel);
            Engine.writeInt(gliderLevel);
            Engine.writeInt(magnetLevel);
            Engine.writeInt(doubleValueLevel);
            Engine.writeInt(bikeLevel);
            Engine.writeInt(continues);
            Engine.writeString(deviceId);
            saveRecordStore(0, Engine.writeBuffer);
            Engine.writeBuffer = null;
        }
    }

    /**
     * Opens the score page with deviceId and highScore in the query, with spaces removed; any
     * exception is ignored.
     */
    public void postScore() {
        try {
            scoreUrl = "http://apps.publisher.example/games-score-fb/fb_score_post.php?id=" + deviceId
                    + "&gameid=" + 200 + "&score=" + highScore + "&code=";
            platformRequest(stripSpaces(scoreUrl));
        } catch (Exception e) {}
    }

    /**
     * For example '1 2 3' gives '123'.
     */
    private String stripSpaces(String text) {
        String[] parts = split(text, " ");
        String result = "";
        for (int i = 0; i < parts.length; i++) {
            result = String.valueOf(result) + parts[i];
        }
        return result;
    }

    /**
     * Splits at each occurrence of the separator: 'a b' gives 'a' and 'b', and 'a  b' gives 'a',
     * '' and 'b'. A text without the separator comes back as one element, and a trailing separator
     * adds no empty element.
     */
    public static String[] split(String text, String separator) {
        Vector vector = new Vector();
        do {
            int indexOf = text.indexOf(separator);
            if (text.length() > 0 && indexOf == -1) {
                if (vector.isEmpty()) {
                    String[] parts = new String[1];
                    parts[0] = text;
                    return parts;
                }
                vector.addElement(text);
                text = "";
            } else {
                String piece = text.substring(0, indexOf + 1);
                vector.addElement(piece.substring(0, piece.length() - 1));
                text = text.substring(indexOf + 1);
            }
        } while (text.length() > 0);
        String[] parts = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            parts[i] = (String) vector.elementAt(i);
        }
        return parts;
    }

    /**
     * Starts double value for the time set by the current level, counts a use and switches the
     * badge on. After endDoubleValue, elapsed is -1, so with a duration of 10 the effect ends on
     * the eleventh tick.
     */
    public static void activateDoubleValue() {
        doubleValueActive = true;
        doubleValueDuration = GameData.DOUBLE_VALUE_TIMES[doubleValueLevel];
        doubleValueUses++;
        if (doubleValueBadge.getSequence() != 1) {
            doubleValueBadge.setSequence(1);
        }
    }

    public static void tickDoubleValue() {
        if (doubleValueActive) {
            doubleValueElapsed++;
            if (doubleValueElapsed >= doubleValueDuration) {
                endDoubleValue();
            }
        }
    }

    public static void endDoubleValue() {
        doubleValueElapsed = -1;
        doubleValueActive = false;
    }

    /**
     * Same scheme as double value, for the magnet.
     */
    public static void activateMagnet() {
        magnetActive = true;
        magnetDuration = GameData.MAGNET_TIMES[magnetLevel];
        magnetUses++;
    }

    public static void tickMagnet() {
        if (magnetActive) {
            magnetElapsed++;
            if (magnetElapsed >= magnetDuration) {
                endMagnet();
            }
        }
    }

    public static void endMagnet() {
        magnetElapsed = -1;
        magnetActive = false;
    }

    /**
     * Drawn over the player: every sequence except 11 is centered on the player's body box.
     */
    public void paintPickupFx(Graphics graphics) {
        if (pickupFxAnim.getSequence() != 11) {
            pickupFxAnim.setX(PlayerCharacter.screenX + PlayerCharacter.animator.getBodyBox().width / 2);
            pickupFxAnim.setY(PlayerCharacter.drawY + PlayerCharacter.animator.getBodyBox().top + PlayerCharacter.animator.getBodyBox().height / 2);
            pickupFxAnim.paint(graphics);
        }
    }

    /**
     * Sequence 11 stays at pickupFxX and pickupFxY and is drawn before the player.
     */
    public void paintPickupFxFixed(Graphics graphics) {
        if (pickupFxAnim.getSequence() == 11) {
            pickupFxAnim.setX(pickupFxX);
            pickupFxAnim.setY(pickupFxY);
            pickupFxAnim.paint(graphics);
        }
    }

    public void updatePickupFx() {
        pickupFxPlaying = pickupFxAnim.update(frameTime);
    }

    public static void playPickupFx(int sequence) {
        pickupFxAnim.setSequence(sequence);
        pickupFxPlaying = true;
    }

    public void paintRequestStatus(Graphics graphics) {}

    private void beginRequest() {}

    private void endRequest() {}

    /**
     * Cycles three dot stages and, on the fourth frame, starts the fetch under a new requestId, so
     * the loading screen is drawn before the network call begins.
     */
    public void paintLeaderboardLoading(Graphics graphics) {
        graphics.setColor(1);
        graphics.fillRect(0, 0, 240, 400);
        if (loadingTicks % 3 == 0) {
            drawText(graphics, "LOADING.", 90, 190, 20, 2);
        } else if (loadingTicks % 3 == 1) {
            drawText(graphics, "LOADING..", 90, 190, 20, 2);
        } else if (loadingTicks % 3 == 2) {
            drawText(graphics, "LOADING...", 90, 190, 20, 2);
        }
        loadingTicks++;
        beginRequest();
        paintRequestStatus(graphics);
        if (loadingTicks == 4) {
            String url = "http://apps.publisher.example/games-score-fb/chennai_express_get_lb.php";
            GameScreen.requestId++;
            int requestNumber = GameScreen.requestId;
            fetchLeaderboard(url);
            if (GameScreen.requestId != requestNumber) {
                endRequest();
                return;
            }
        }
        if (requestDone) {
            endRequest();
        }
    }

    /**
     * The request runs on a Timer thread, so blocking network I/O stays off the UI thread. The
     * result moves the screen to 30 on success, or back to 9 on any failure, on the game thread
     * and only if no newer request or back press has bumped requestId since it started.
     */
    public void fetchLeaderboard(final String url) {
        final Timer timer = requestTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                int requestNumber = GameScreen.requestId;
                HttpConnection connection = null;
                InputStream stream = null;
                OutputStream output = null;
                try {
                    connection = (HttpConnection) Connector.open(url);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", "HttpMidlet/0.2");
                    connection.setRequestProperty("Custom-Property", "MyCustomProperty/1.0; AnotherProperty/debug_0.1");
                    // Posts a form with fixed paging values and the device id. The status code is
                    // only logged, and the body is read regardless.
                    String body = "start_limit=0&end_limit=5&user_fb_uid=FB_UID_PLACEHOLDER&device_imei="
                            + GameScreen.this.deviceId + "&type=1";
                    connection.setRequestProperty("Content-length", "" + body.getBytes().length);
                    output = connection.openOutputStream();
                    output.write(body.getBytes());
                    output.flush();
                    if (connection.getResponseCode() == 200) {
                        System.out.println("Success !");
                    }
                    stream = connection.openInputStream();
                    String response = "";
                    int read;
                    // Bytes are read one at a time, newlines (10) are dropped, and each byte
                    // becomes one char.
                    while ((read = stream.read()) != -1) {
                        if (read != 10) {
                            response = String.valueOf(response) + (char) read;
                        }
                    }
                    String trimmed = response.trim();
                    GameScreen.this.leaderboard = null;
                    GameScreen.this.leaderboard = GameScreen.splitRecords(trimmed, '~');
                    for (int i = 0; i < GameScreen.this.leaderboard.length; i++) {
                        System.out.println(" xxxx " + GameScreen.this.leaderboard[i]);
                    }
                    GameScreen.this.showRequestResult(requestNumber, 30);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameScreen.this.showRequestResult(requestNumber, 9);
                } finally {
                    // The timer runs only this task, so it is cancelled whatever the outcome.
                    timer.cancel();
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {}
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {}
                    }
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (Exception e) {}
                    }
                    if (GameScreen.requestId == requestNumber) {
                        GameScreen.requestDone = true;
                    }
                }
            }
        };
        requestTimer.schedule(task, 5L);
    }

    /**
     * Queues the state switch on the game thread and checks requestId again there, since a back
     * press can come between the request finishing and the switch running.
     */
    private void showRequestResult(final int requestNumber, final int nextState) {
        runOnGameThread(new Runnable() {
            public void run() {
                if (GameScreen.requestId == requestNumber) {
                    GameScreen.state = (byte) nextState;
                    GameScreen.this.applyState();
                }
            }
        });
    }

    // Splits the leaderboard response and remembers where the player's own row starts.
    public static String[] splitRecords(String text, char separator) {
        // For 'a~b~player x' the parts are 'a', 'b' and 'player x', and playerRow is 1.
        playerRow = -1;
        int count = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == separator) {
                count++;
            }
        }
        String[] parts = new String[count + 1];
        String rest = text.trim();
        for (int i = 0; i < count; i++) {
            int indexOf = rest.indexOf(separator, 0);
            if (indexOf != -1) {
                parts[i] = rest.substring(0, indexOf).trim();
                rest = rest.substring(indexOf + 1);
            }
            // playerRow is the index of the part just before the one that starts with "player", or
            // -1 when this response has none.
            if (rest.startsWith("player")) {
                playerRow = i;
            }
        }
        parts[count] = rest;
        return parts;
    }

    /**
     * Draws a header row, then up to ten entries 20 px apart from y 30, then the player's entry
     * when splitRecords found one.
     */
    public void paintLeaderboard(Graphics graphics) {
        graphics.setColor(1);
        graphics.fillRect(0, 0, 240, 400);
        int top = 30;
        int rowHeight = 20;
        int row = 0;
        drawText(graphics, "RANK", 20, 10, 17, 2);
        drawText(graphics, "NAME", 55, 10, 17, 2);
        drawText(graphics, "SCORE", 180, 10, 17, 2);
        if (leaderboard != null) {
            int index = 0;
            // Each entry takes five parts: rank at +0, name at +2 and score at +3. Names are cut
            // to 10 characters, at most ten rows are drawn, and a "No_Records" part or an entry
            // without its score part ends the list.
            while (index + 3 < leaderboard.length && !leaderboard[index].startsWith("No_Records")) {
                drawText(graphics, leaderboard[index], 10, top + rowHeight * row, 20, 2);
                if (leaderboard[index + 2].length() > 10) {
                    drawText(graphics, leaderboard[index + 2].substring(0, 10).trim(), 25, top + rowHeight * row, 20, 2);
                } else {
                    drawText(graphics, leaderboard[index + 2], 25, top + rowHeight * row, 20, 2);
                }
                drawText(graphics, leaderboard[index + 3], 150, top + rowHeight * row, 20, 2);
                // The loop ends after the tenth row, or at the entry that starts at playerRow - 1.
                // The player's entry is then drawn at the same row.
                if (index == playerRow - 1 || row >= 9) {
                    break;
                }
                index += 5;
                row++;
            }
            if (playerRow != -1 && playerRow + 3 < leaderboard.length) {
                drawText(graphics, leaderboard[playerRow], 10, top + rowHeight * row, 20, 2);
                if (leaderboard[playerRow + 2].length() > 10) {
                    drawText(graphics, leaderboard[playerRow + 2].substring(0, 10).trim(), 25, top + rowHeight * row, 20, 2);
                } else {
                    drawText(graphics, leaderboard[playerRow + 2], 25, top + rowHeight * row, 20, 2);
                }
                drawText(graphics, leaderboard[playerRow + 3], 150, top + rowHeight * row, 20, 2);
            }
        }
        paintSoftKeys(graphics);
    }

    public void clearTouchZones() {
        CollisionManager.unregisterType((byte) 0);
    }

    public void addTouchZone(byte key, int x, int y, int width, int height) {
        CollisionManager.register(Zone.create(key, x, y, width, height));
    }

    // Maps screen areas to keys for the current screen.
    public void updateTouchZones() {
        // Zones send the key codes the *Pressed methods read: 27 confirm, 29 back, 1 up, 6 down, 8
        // fire, 2 and 5 left and right, 17, 19, 23 and 25 for the bike, skates, glider and mask,
        // and 21 fight.
        clearTouchZones();
        switch (state) {
            case 2:
            case 13:
            case 24:
            case 26:
                addTouchZone((byte) 27, 1, 340, 100, 60);
                addTouchZone((byte) 29, 140, 340, 100, 60);
                break;
            case 3:
                addTouchZone((byte) 8, 1, 1, 240, 400);
                break;
            case 4:
                addTouchZone((byte) 1, 1, 1, 240, 165);
                addTouchZone((byte) 6, 1, 255, 240, 125);
                break;
            case 6:
            case 22:
                addTouchZone((byte) 6, 61, 245, 60, 115);
                addTouchZone((byte) 1, 119, 245, 60, 115);
                addTouchZone((byte) 27, 1, 350, 50, 50);
                addTouchZone((byte) 29, 180, 340, 60, 60);
                break;
            // Run: power buttons sit along the top, and the fight button appears in action 5.
            // Otherwise a jump area covers y 75 to 330 and a slide area lies below it; in action
            // 13 the areas split at 180 and 250 instead.
            case 7:
                addTouchZone((byte) 27, 1, 360, 40, 40);
                addTouchZone((byte) 29, 190, 360, 50, 40);
                addTouchZone((byte) 17, 80, 1, 35, 50);
                addTouchZone((byte) 19, 120, 1, 35, 50);
                addTouchZone((byte) 23, 160, 1, 35, 50);
                addTouchZone((byte) 25, 200, 1, 35, 50);
                if (player.action == 5) {
                    addTouchZone((byte) 21, 100, 190, 40, 40);
                    break;
                }
                if (player.action == 13) {
                    addTouchZone((byte) 1, 1, 1, 240, 180);
                    addTouchZone((byte) 6, 1, 250, 190, 150);
                    break;
                }
                addTouchZone((byte) 6, 1, 330, 190, 70);
                addTouchZone((byte) 1, 1, 75, 240, 255);
                break;
            case 11:
                addTouchZone((byte) 29, 190, 350, 50, 50);
                addTouchZone((byte) 8, 60, 200, 150, 70);
                addTouchZone((byte) 6, 1, 255, 118, 75);
                addTouchZone((byte) 1, 119, 255, 120, 75);
                break;
            case 12:
            case 31:
                addTouchZone((byte) 29, 160, 350, 80, 50);
                addTouchZone((byte) 6, 1, 245, 118, 75);
                addTouchZone((byte) 1, 119, 245, 120, 75);
                break;
            case 14:
                addTouchZone((byte) 29, 140, 340, 100, 60);
                break;
            case 15:
                addTouchZone((byte) 29, 160, 340, 80, 60);
                addTouchZone((byte) 6, 1, 245, 118, 115);
                addTouchZone((byte) 1, 119, 245, 120, 115);
                break;
            case 20:
            case 21:
                addTouchZone((byte) 6, 1, 150, 240, 80);
                addTouchZone((byte) 1, 1, 50, 240, 80);
                addTouchZone((byte) 29, 140, 340, 100, 60);
                break;
            case 23:
                addTouchZone((byte) 2, 5, 150, 40, 50);
                addTouchZone((byte) 5, 72, 150, 40, 50);
                addTouchZone((byte) 6, 61, 245, 60, 115);
                addTouchZone((byte) 1, 119, 245, 60, 115);
                addTouchZone((byte) 27, 1, 340, 60, 60);
                addTouchZone((byte) 29, 180, 340, 60, 60);
                break;
            case 27:
                addTouchZone((byte) 27, 1, 360, 60, 40);
                addTouchZone((byte) 29, 180, 340, 60, 60);
                addTouchZone((byte) 6, 60, 245, 120, 120);
                addTouchZone((byte) 1, 1, 1, 240, 70);
                break;
            case 28:
                addTouchZone((byte) 29, 140, 340, 100, 60);
                break;
            default:
                break;
        }
    }

    /**
     * Engine sees only the first press until release. The sound prompt, main menu, pause menu and
     * shop menu also get direct hit tests.
     */
    public void pointerPressed(int x, int y) {
        if (!pointerDown) {
            super.pointerPressed(x, y);
            pointerDown = true;
        }
        switch (state) {
            case 2:
                handleTap(x, y);
                break;
            case 4:
                handleTap(x, y);
                break;
            case 14:
                handleTap(x, y);
                break;
            case 28:
                handleTap(x, y);
                break;
            default:
                break;
        }
    }

    public void pointerDragged(int x, int y) {}

    public void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        pointerDown = false;
    }

    /**
     * Direct taps. On the main menu the selecting band depends on the last scroll: 170 to 210
     * after up, 210 to 250 after down. The pause menu resumes on 145 to 195 and toggles sound on
     * 195 to 245. The shop menu opens the item shop on 170 to 200 and the upgrades on 200 to 230.
     */
    public void handleTap(int x, int y) {
        switch (state) {
            case 2:
                // On the sound prompt a tap adds a confirm zone, which lasts until
                // updateTouchZones rebuilds the zones on the next tick.
                addTouchZone((byte) 27, 1, 360, 100, 40);
                break;
            case 4:
                if (scrollDirection == 0 && x > 0 && x < 240 && y > 170 && y < 210) {
                    selectMenuOption();
                    break;
                }
                if (scrollDirection == 1 && x > 0 && x < 240 && y > 210 && y < 250) {
                    selectMenuOption();
                }
                break;
            case 14:
                if (x > 0 && x < 240 && y > 145 && y < 195) {
                    state = 7;
                    playSound(1);
                    leftSoftKey = 0;
                    rightSoftKey = 7;
                    applyState();
                }
                if (x > 0 && x < 240 && y > 195 && y < 245) {
                    soundOn = !soundOn;
                    playSound(2);
                }
                break;
            case 28:
                if (x > 0 && x < 240 && y > 170 && y < 200) {
                    playSound(2);
                    state = 23;
                    rightSoftKey = 12;
                    applyState();
                    break;
                }
                if (x > 0 && x < 240 && y > 200 && y < 230) {
                    playSound(2);
                    state = 27;
                    leftSoftKey = 0;
                    rightSoftKey = 12;
                    applyState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tap version of the main menu choice: it uses the same mapping as handleInput but acts at
     * once, without waiting for selectDelay or the wheel animation.
     */
    public void selectMenuOption() {
        scrollBarPos = 0;
        scrollY = 0;
        textY = 0;
        optionChosen = true;
        savedWheelY = menuWheelY;
        savedOption = selectedOption;
        lastMenuOption = selectedOption;
        switch (selectedOption) {
            case 0:
                loadPlayImage();
                playSound(2);
                loadPopupSheet();
                loadProgress = 0;
                loadingDots = 0;
                state = 6;
                applyState();
                break;
            case 1:
                moreGamesVisited = true;
                playSound(2);
                state = 15;
                applyState();
                break;
            case 2:
                playSound(2);
                state = 28;
                applyState();
                break;
            case 3:
                playSound(2);
                state = 31;
                applyState();
                break;
            case 4:
                soundOn = !soundOn;
                selectedOption = 4;
                optionChosen = false;
                playSound(2);
                break;
            case 5:
                playSound(2);
                state = 12;
                applyState();
                break;
            case 6:
                playSound(2);
                state = 11;
                applyState();
                break;
            case 7:
                playSound(2);
                state = 13;
                applyState();
                break;
            default:
                break;
        }
    }
}
