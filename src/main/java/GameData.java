/**
 * Holds the game's fixed tables as interface constants, each built once when the interface is
 * initialized, either from an inline literal or by one of the static builder methods below. Spawn
 * lists are byte arrays of small codes, SCENERY_LAYOUT is a nested table of short triples, the
 * layoutsN fields are boolean grids stored as [grid][row][column], and SINE_TABLE gives integer
 * sines for whole degrees. Classes such as Obstacle implement the interface to read these fields
 * by simple name; the builders are static interface methods, which implementing classes do not
 * inherit. final fixes only each array reference, so a write to any element is seen by every
 * reader.
 */
public interface GameData {
	/**
	 * Fields are initialized in textual order, so each builder runs once and a field may rely only
	 * on fields declared above it. Slots of a new byte array that are never assigned stay 0, which
	 * makes this list {0, 0, 1, 3, 4}.
	 */
	static final byte[] SPAWNS_10 = buildSpawns10();
	/**
	 * Resolves to {0, 3, 1, 10, 11, 14}, with index 0 left at the default 0.
	 */
	static final byte[] SPAWNS_11 = buildSpawns11();
	/**
	 * Resolves to {3, 0, 10, 11, 12, 13}, the only spawn list whose first entry is not 0.
	 */
	static final byte[] SPAWNS_12 = buildSpawns12();
	/**
	 * Resolves to {0, 2, 9, 11, 13, 14, 9}; 9 appears twice, so a uniform pick over its seven
	 * indices returns 9 with chance 2/7.
	 */
	static final byte[] SPAWNS_13 = buildSpawns13();
	/**
	 * Ten entries, {0, 1, 2, 4, 9, 11, 12, 13, 14, 18}, with no repeats.
	 */
	static final byte[] SPAWNS_14 = buildSpawns14();
	/**
	 * Adds 3 and a second 9 to the codes of SPAWNS_14, giving twelve entries.
	 */
	static final byte[] SPAWNS_15 = buildSpawns15();
	/**
	 * Adds 10 to the SPAWNS_15 codes, giving thirteen entries; SPAWNS_19 is built with the same
	 * contents but as its own array, so changing one leaves the other as it is.
	 */
	static final byte[] SPAWNS_16 = buildSpawns16();
	static final byte[] SPAWNS_19 = buildSpawns19();
	/**
	 * Six codes, {1, 2, 4, 11, 12, 14}, each of which also appears in SPAWNS_14 and in every
	 * longer spawn list.
	 */
	static final byte[] POWERED_SPAWNS = buildPoweredSpawns();
	/**
	 * Three entries of 5716, the same count as the blocks in SCENERY_LAYOUT.
	 */
	static final short[] SCENERY_WIDTHS = { 5716, 5716, 5716 };
	/**
	 * Indexed [block][entry][field]; every entry is a triple of shorts, and the three blocks hold
	 * 48, 67 and 34 entries.
	 */
	static final short[][][] SCENERY_LAYOUT = buildSceneryLayout();
	/**
	 * Set from a builder rather than a literal, unlike the three time tables that follow.
	 */
	static final short[] BIKE_TIMES = buildBikeTimes();
	/**
	 * Seven levels rising by 2 from 10 to 22, one level more than the six entries of each upgrade
	 * cost table.
	 */
	static final short[] MASK_TIMES = { 10, 12, 14, 16, 18, 20, 22 };
	/**
	 * Same values as MASK_TIMES but a separate array, so editing one table leaves the others
	 * unchanged.
	 */
	static final short[] SKATES_TIMES = { 10, 12, 14, 16, 18, 20, 22 };
	static final short[] GLIDER_TIMES = { 10, 12, 14, 16, 18, 20, 22 };
	/**
	 * Six grids from buildMapMasks; in every layouts field a cell is read as
	 * layouts0[grid][row][column], and rows are separate arrays.
	 */
	static final boolean[][][] layouts0 = buildMapMasks();
	/**
	 * One grid holding a single true cell.
	 */
	static final boolean[][][] layouts5 = { { { true }}};
	/**
	 * One grid of one row with two true cells.
	 */
	static final boolean[][][] layouts4 = { { { true, true }}};
	/**
	 * Two grids from buildToggleMasks: a 7x2 alternating pattern and a 6x1 row of true cells.
	 */
	static final boolean[][][] layouts6 = buildToggleMasks();
	/**
	 * Two grids from buildGridMasks: a 16x3 zigzag and an 11x2 alternating pattern.
	 */
	static final boolean[][][] layouts1 = buildGridMasks();
	/**
	 * One grid of a single row with thirteen true cells.
	 */
	static final boolean[][][] layouts3 = { { { true, true, true, true, true, true, true, true, true, true, true, true, true } } };
	/**
	 * One 12x2 checkerboard grid from buildCheckerMasks.
	 */
	static final boolean[][][] layouts2 = buildCheckerMasks();
	/**
	 * Six costs per upgrade, ending in 1200 twice; all six upgrade cost tables hold the same
	 * values as separate arrays.
	 */
	static final short[] MASK_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	static final short[] SKATES_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	static final short[] GLIDER_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	static final short[] MAGNET_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	static final short[] BIKE_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	static final short[] DOUBLE_VALUE_UPGRADE_COSTS = { 400, 600, 800, 1000, 1200, 1200 };
	/**
	 * Two entries of 100. A byte holds at most 127, so a larger value will not compile without a
	 * cast, and the cast wraps it, e.g. 200 becomes -56.
	 */
	static final byte[] LAYER_SPEEDS = { 100, 100 };
	/**
	 * Three values, 320 then 275 twice, while LAYER_SPEEDS has two.
	 */
	static final short[] LAYER_Y = { 320, 275, 275 };
	// sine of 0..90 degrees, scaled by 10000
	static final short[] SINE_TABLE = buildSineTable();
	/**
	 * Six byte values from 10 to 20, one fewer level than the short time tables above.
	 */
	static final byte[] DOUBLE_VALUE_TIMES = { 10, 12, 14, 16, 18, 20 };
	static final byte[] MAGNET_TIMES = { 10, 12, 14, 16, 18, 20 };
	
	
		/**
		 * Allocating by size and assigning only nonzero slots relies on Java's zero fill; the
		 * length, 5 here, sets how many codes the list has, leading zeros included.
		 */
		static byte[] buildSpawns10() {
			
			byte[] offsets = new byte[5];
			offsets[2] = 1;
			offsets[3] = 3;
			offsets[4] = 4;
			return offsets;
		}
		
		
		static byte[] buildSpawns11() {
			byte[] pairs = new byte[6];
			pairs[1] = 3;
			pairs[2] = 1;
			pairs[3] = 10;
			pairs[4] = 11;
			pairs[5] = 14;
			return pairs;
		}
		
		
		/**
		 * Here slot 1 is the one left at 0, while slot 0 is set to 3.
		 */
		static byte[] buildSpawns12() {
			byte[] steps = new byte[6];
			steps[0] = 3;
			steps[2] = 10;
			steps[3] = 11;
			steps[4] = 12;
			steps[5] = 13;
			return steps;
		}
		
		
		/**
		 * The last slot repeats the 9 stored at index 2.
		 */
		static byte[] buildSpawns13() {
			byte[] rows = new byte[7];
			rows[1] = 2;
			rows[2] = 9;
			rows[3] = 11;
			rows[4] = 13;
			rows[5] = 14;
			rows[6] = 9;
			return rows;
		}
		
		
		/**
		 * Each assignment writes one fixed index, so inserting a code in the middle means growing
		 * the length and renumbering every later assignment.
		 */
		static byte[] buildSpawns14() {
			byte[] codes = new byte[10];
			codes[1] = 1;
			codes[2] = 2;
			codes[3] = 4;
			codes[4] = 9;
			codes[5] = 11;
			codes[6] = 12;
			codes[7] = 13;
			codes[8] = 14;
			codes[9] = 18;
			return codes;
		}
		
		
		/**
		 * codesWide[11] repeats the 9 already at index 5.
		 */
		static byte[] buildSpawns15() {
			byte[] codesWide = new byte[12];
			codesWide[1] = 1;
			codesWide[2] = 2;
			codesWide[3] = 3;
			codesWide[4] = 4;
			codesWide[5] = 9;
			codesWide[6] = 11;
			codesWide[7] = 12;
			codesWide[8] = 13;
			codesWide[9] = 14;
			codesWide[10] = 18;
			codesWide[11] = 9;
			return codesWide;
		}
		
		
		/**
		 * Same contents as buildSpawns19; each builder returns a fresh array.
		 */
		static byte[] buildSpawns16() {
			byte[] codesExt = new byte[13];
			codesExt[1] = 1;
			codesExt[2] = 2;
			codesExt[3] = 3;
			codesExt[4] = 4;
			codesExt[5] = 9;
			codesExt[6] = 10;
			codesExt[7] = 11;
			codesExt[8] = 12;
			codesExt[9] = 13;
			codesExt[10] = 14;
			codesExt[11] = 18;
			codesExt[12] = 9;
			return codesExt;
		}
		
		
		static byte[] buildSpawns19() {
			byte[] codesAlt = new byte[13];
			codesAlt[1] = 1;
			codesAlt[2] = 2;
			codesAlt[3] = 3;
			codesAlt[4] = 4;
			codesAlt[5] = 9;
			codesAlt[6] = 10;
			codesAlt[7] = 11;
			codesAlt[8] = 12;
			codesAlt[9] = 13;
			codesAlt[10] = 14;
			codesAlt[11] = 18;
			codesAlt[12] = 9;
			return codesAlt;
		}
		
		
		/**
		 * Uses an array initializer instead, so the length follows the element count.
		 */
		static byte[] buildPoweredSpawns() {
			return new byte[] { 1, 2, 4, 11, 12, 14 };
		}
		
		
		/**
		 * Builds three blocks of short triples. Entries are not sorted by their second value: in
		 * block 0, entries 11, 12 and 13 hold 1588, 1580 and 1422.
		 */
		static short[][][] buildSceneryLayout() {
			short[][][] routes = new short[3][][];
			// block 0
			short[][] group0 = new short[48][];
			// The (short) casts leave these literals unchanged, since every value in the table
			// lies between 0 and 7470, inside the short range of -32768 to 32767. Every block 0
			// entry has third value 261, 271, 276 or 281.
			group0[0] = new short[] { (short) 130, (short) 281, (short) 261 };
			group0[1] = new short[] { (short) 40, (short) 33, (short) 261 };
			group0[2] = new short[] { (short) 230, (short) 454, (short) 276 };
			group0[3] = new short[] { (short) 240, (short) 400, (short) 281 };
			group0[4] = new short[] { (short) 200, (short) 448, (short) 271 };
			group0[5] = new short[] { (short) 20, (short) 502, (short) 261 };
			group0[6] = new short[] { (short) 250, (short) 711, (short) 276 };
			group0[7] = new short[] { (short) 140, (short) 833, (short) 276 };
			group0[8] = new short[] { (short) 30, (short) 927, (short) 261 };
			group0[9] = new short[] { (short) 150, (short) 1059, (short) 276 };
			group0[10] = new short[] { (short) 120, (short) 1135, (short) 276 };
			group0[11] = new short[] { (short) 230, (short) 1588, (short) 276 };
			group0[12] = new short[] { (short) 200, (short) 1580, (short) 271 };
			group0[13] = new short[] { (short) 230, (short) 1422, (short) 261 };
			group0[14] = new short[] { (short) 20, (short) 1608, (short) 261 };
			group0[15] = new short[] { (short) 250, (short) 1840, (short) 276 };
			group0[16] = new short[] { (short) 230, (short) 2201, (short) 276 };
			group0[17] = new short[] { (short) 20, (short) 2199, (short) 261 };
			group0[18] = new short[] { (short) 130, (short) 2517, (short) 261 };
			group0[19] = new short[] { (short) 30, (short) 2383, (short) 261 };
			group0[20] = new short[] { (short) 140, (short) 2664, (short) 276 };
			group0[21] = new short[] { (short) 250, (short) 2752, (short) 276 };
			group0[22] = new short[] { (short) 130, (short) 3224, (short) 261 };
			group0[23] = new short[] { (short) 240, (short) 2860, (short) 261 };
			group0[24] = new short[] { (short) 240, (short) 3290, (short) 281 };
			group0[25] = new short[] { (short) 150, (short) 3317, (short) 276 };
			group0[26] = new short[] { (short) 230, (short) 3435, (short) 276 };
			group0[27] = new short[] { (short) 20, (short) 3429, (short) 261 };
			group0[28] = new short[] { (short) 230, (short) 3490, (short) 261 };
			group0[29] = new short[] { (short) 80, (short) 3641, (short) 261 };
			group0[30] = new short[] { (short) 230, (short) 3942, (short) 276 };
			group0[31] = new short[] { (short) 200, (short) 3936, (short) 271 };
			group0[32] = new short[] { (short) 140, (short) 4072, (short) 276 };
			group0[33] = new short[] { (short) 250, (short) 4195, (short) 276 };
			group0[34] = new short[] { (short) 120, (short) 4414, (short) 276 };
			group0[35] = new short[] { (short) 50, (short) 4590, (short) 261 };
			group0[36] = new short[] { (short) 80, (short) 4717, (short) 261 };
			group0[37] = new short[] { (short) 230, (short) 4966, (short) 276 };
			group0[38] = new short[] { (short) 200, (short) 4960, (short) 271 };
			group0[39] = new short[] { (short) 250, (short) 4866, (short) 276 };
			group0[40] = new short[] { (short) 80, (short) 5058, (short) 261 };
			group0[41] = new short[] { (short) 130, (short) 5346, (short) 261 };
			group0[42] = new short[] { (short) 30, (short) 5529, (short) 261 };
			group0[43] = new short[] { (short) 230, (short) 5382, (short) 276 };
			group0[44] = new short[] { (short) 240, (short) 5170, (short) 281 };
			group0[45] = new short[] { (short) 20, (short) 5160, (short) 261 };
			group0[46] = new short[] { (short) 20, (short) 5305, (short) 261 };
			group0[47] = new short[] { (short) 240, (short) 5600, (short) 281 };
			routes[0] = group0;
			// block 1
			short[][] group1 = new short[67][];
			// The first seventeen entries of block 1 have first values from 0 to 33 and varied
			// third values, unlike the uniform rows that follow.
			group1[0] = new short[] { (short) 30, (short) 0, (short) 59 };
			group1[1] = new short[] { (short) 33, (short) 83, (short) 90 };
			group1[2] = new short[] { (short) 0, (short) 228, (short) 47 };
			group1[3] = new short[] { (short) 30, (short) 590, (short) 91 };
			group1[4] = new short[] { (short) 33, (short) 1165, (short) 117 };
			group1[5] = new short[] { (short) 33, (short) 1381, (short) 105 };
			group1[6] = new short[] { (short) 31, (short) 1455, (short) 26 };
			group1[7] = new short[] { (short) 33, (short) 1735, (short) 126 };
			group1[8] = new short[] { (short) 0, (short) 1966, (short) 46 };
			group1[9] = new short[] { (short) 0, (short) 2111, (short) 48 };
			group1[10] = new short[] { (short) 20, (short) 3460, (short) 72 };
			group1[11] = new short[] { (short) 10, (short) 2732, (short) 195 };
			group1[12] = new short[] { (short) 10, (short) 3242, (short) 195 };
			group1[13] = new short[] { (short) 0, (short) 3804, (short) 67 };
			group1[14] = new short[] { (short) 0, (short) 4400, (short) 71 };
			group1[15] = new short[] { (short) 0, (short) 4573, (short) 71 };
			group1[16] = new short[] { (short) 30, (short) 4773, (short) 100 };
			// Entries 17 through 47 all hold 120 and 261 and step the second value by 249 from 0,
			// so entry 47 holds 30 * 249 = 7470.
			group1[17] = new short[] { (short) 120, (short) 0, (short) 261 };
			group1[18] = new short[] { (short) 120, (short) 249, (short) 261 };
			group1[19] = new short[] { (short) 120, (short) 498, (short) 261 };
			group1[20] = new short[] { (short) 120, (short) 747, (short) 261 };
			group1[21] = new short[] { (short) 120, (short) 996, (short) 261 };
			group1[22] = new short[] { (short) 120, (short) 1245, (short) 261 };
			group1[23] = new short[] { (short) 120, (short) 1494, (short) 261 };
			group1[24] = new short[] { (short) 120, (short) 1743, (short) 261 };
			group1[25] = new short[] { (short) 120, (short) 1992, (short) 261 };
			group1[26] = new short[] { (short) 120, (short) 2241, (short) 261 };
			group1[27] = new short[] { (short) 120, (short) 2490, (short) 261 };
			group1[28] = new short[] { (short) 120, (short) 2739, (short) 261 };
			group1[29] = new short[] { (short) 120, (short) 2988, (short) 261 };
			group1[30] = new short[] { (short) 120, (short) 3237, (short) 261 };
			group1[31] = new short[] { (short) 120, (short) 3486, (short) 261 };
			group1[32] = new short[] { (short) 120, (short) 3735, (short) 261 };
			group1[33] = new short[] { (short) 120, (short) 3984, (short) 261 };
			group1[34] = new short[] { (short) 120, (short) 4233, (short) 261 };
			group1[35] = new short[] { (short) 120, (short) 4482, (short) 261 };
			group1[36] = new short[] { (short) 120, (short) 4731, (short) 261 };
			group1[37] = new short[] { (short) 120, (short) 4980, (short) 261 };
			group1[38] = new short[] { (short) 120, (short) 5229, (short) 261 };
			group1[39] = new short[] { (short) 120, (short) 5478, (short) 261 };
			group1[40] = new short[] { (short) 120, (short) 5727, (short) 261 };
			group1[41] = new short[] { (short) 120, (short) 5976, (short) 261 };
			group1[42] = new short[] { (short) 120, (short) 6225, (short) 261 };
			group1[43] = new short[] { (short) 120, (short) 6474, (short) 261 };
			group1[44] = new short[] { (short) 120, (short) 6723, (short) 261 };
			group1[45] = new short[] { (short) 120, (short) 6972, (short) 261 };
			group1[46] = new short[] { (short) 120, (short) 7221, (short) 261 };
			group1[47] = new short[] { (short) 120, (short) 7470, (short) 261 };
			// Entries 48 to 66 use only the first values 90 and 80, always with third value 261.
			group1[48] = new short[] { (short) 90, (short) 302, (short) 261 };
			group1[49] = new short[] { (short) 80, (short) 735, (short) 261 };
			group1[50] = new short[] { (short) 90, (short) 825, (short) 261 };
			group1[51] = new short[] { (short) 90, (short) 846, (short) 261 };
			group1[52] = new short[] { (short) 90, (short) 1862, (short) 261 };
			group1[53] = new short[] { (short) 80, (short) 2203, (short) 261 };
			group1[54] = new short[] { (short) 90, (short) 2561, (short) 261 };
			group1[55] = new short[] { (short) 80, (short) 2582, (short) 261 };
			group1[56] = new short[] { (short) 90, (short) 3671, (short) 261 };
			group1[57] = new short[] { (short) 80, (short) 3686, (short) 261 };
			group1[58] = new short[] { (short) 80, (short) 3235, (short) 261 };
			group1[59] = new short[] { (short) 90, (short) 4101, (short) 261 };
			group1[60] = new short[] { (short) 80, (short) 4138, (short) 261 };
			group1[61] = new short[] { (short) 90, (short) 4824, (short) 261 };
			group1[62] = new short[] { (short) 80, (short) 4856, (short) 261 };
			group1[63] = new short[] { (short) 90, (short) 5424, (short) 261 };
			group1[64] = new short[] { (short) 80, (short) 5456, (short) 261 };
			group1[65] = new short[] { (short) 90, (short) 5313, (short) 261 };
			group1[66] = new short[] { (short) 80, (short) 5548, (short) 261 };
			routes[1] = group1;
			// block 2
			short[][] group2 = new short[34][];
			// Entries 0 to 18 have first values from 40 to 70 and varied third values; entries 19
			// to 33 use only 100 or 110 with third value 261.
			group2[0] = new short[] { (short) 40, (short) 433, (short) 75 };
			group2[1] = new short[] { (short) 50, (short) 649, (short) 54 };
			group2[2] = new short[] { (short) 40, (short) 1067, (short) 92 };
			group2[3] = new short[] { (short) 42, (short) 1284, (short) 141 };
			group2[4] = new short[] { (short) 42, (short) 1349, (short) 118 };
			group2[5] = new short[] { (short) 43, (short) 1577, (short) 117 };
			group2[6] = new short[] { (short) 50, (short) 1779, (short) 56 };
			group2[7] = new short[] { (short) 43, (short) 2201, (short) 117 };
			group2[8] = new short[] { (short) 42, (short) 2337, (short) 117 };
			group2[9] = new short[] { (short) 40, (short) 2521, (short) 74 };
			group2[10] = new short[] { (short) 43, (short) 2654, (short) 118 };
			group2[11] = new short[] { (short) 50, (short) 2911, (short) 55 };
			group2[12] = new short[] { (short) 50, (short) 3256, (short) 56 };
			group2[13] = new short[] { (short) 60, (short) 3887, (short) 98 };
			group2[14] = new short[] { (short) 70, (short) 3764, (short) 198 };
			group2[15] = new short[] { (short) 70, (short) 4106, (short) 198 };
			group2[16] = new short[] { (short) 50, (short) 4948, (short) 54 };
			group2[17] = new short[] { (short) 60, (short) 5390, (short) 99 };
			group2[18] = new short[] { (short) 70, (short) 5237, (short) 201 };
			group2[19] = new short[] { (short) 100, (short) 665, (short) 261 };
			group2[20] = new short[] { (short) 110, (short) 687, (short) 261 };
			group2[21] = new short[] { (short) 100, (short) 1060, (short) 261 };
			group2[22] = new short[] { (short) 110, (short) 1067, (short) 261 };
			group2[23] = new short[] { (short) 110, (short) 1854, (short) 261 };
			group2[24] = new short[] { (short) 100, (short) 2602, (short) 261 };
			group2[25] = new short[] { (short) 110, (short) 2646, (short) 261 };
			group2[26] = new short[] { (short) 100, (short) 2976, (short) 261 };
			group2[27] = new short[] { (short) 110, (short) 2977, (short) 261 };
			group2[28] = new short[] { (short) 100, (short) 3487, (short) 261 };
			group2[29] = new short[] { (short) 110, (short) 3412, (short) 261 };
			group2[30] = new short[] { (short) 100, (short) 4291, (short) 261 };
			group2[31] = new short[] { (short) 110, (short) 4210, (short) 261 };
			group2[32] = new short[] { (short) 100, (short) 5012, (short) 261 };
			group2[33] = new short[] { (short) 110, (short) 5030, (short) 261 };
			routes[2] = group2;
			return routes;
		}
		
		
		static short[] buildBikeTimes() {
			short[][][] routes = new short[6][][];
			// block 0
			short[][] group0 = new short[7][];
			group0[0] = new short[] { (short) 10, (short) 100, (short) -10 };
			group0[1] = new short[] { (short) 20, (short) 267, (short) -10 };
			group0[2] = new short[] { (short) 0, (short) 333, (short) -10 };
			group0[3] = new short[] { (short) 30, (short) 487, (short) -10 };
			group0[4] = new short[] { (short) 40, (short) 796, (short) -10 };
			group0[5] = new short[] { (short) 10, (short) 1093, (short) -10 };
			group0[6] = new short[] { (short) 20, (short) 1253, (short) -10 };
			routes[0] = group0;
			// block 1
			short[][] group1 = new short[1][];
			group1[0] = new short[] { (short) 2, (short) 100, (short) 0 };
			routes[1] = group1;
			// block 2
			short[][] group2 = new short[9][];
			group2[0] = new short[] { (short) 10, (short) 100, (short) -10 };
			group2[1] = new short[] { (short) 20, (short) 267, (short) -10 };
			group2[2] = new short[] { (short) 0, (short) 333, (short) -10 };
			group2[3] = new short[] { (short) 30, (short) 487, (short) -10 };
			group2[4] = new short[] { (short) 40, (short) 796, (short) -10 };
			group2[5] = new short[] { (short) 10, (short) 1093, (short) -10 };
			group2[6] = new short[] { (short) 20, (short) 1259, (short) -10 };
			group2[7] = new short[] { (short) 0, (short) 1325, (short) -10 };
			group2[8] = new short[] { (short) 40, (short) 1491, (short) -10 };
			routes[2] = group2;
			// block 3
			short[][] group3 = new short[1][];
			group3[0] = new short[] { (short) 2, (short) 100, (short) 0 };
			routes[3] = group3;
			// block 4
			short[][] group4 = new short[1][];
			group4[0] = new short[] { (short) 2, (short) 100, (short) 0 };
			routes[4] = group4;
			// block 5
			short[][] group5 = new short[1][];
			group5[0] = new short[] { (short) 2, (short) 100, (short) 0 };
			routes[5] = group5;
			// These seven values, 10 to 22 in steps of 2, are what BIKE_TIMES holds.
			return new short[] { (short) 10, (short) 12, (short) 14, (short) 16, (short) 18, (short) 20, (short) 22 };
		}
		
		
		/**
		 * Builds six grids, each row allocated as all false with only the listed columns set true.
		 * The block labels give width x height, so block 0's 11x6 is six rows of eleven columns.
		 */
		static boolean[][][] buildMapMasks() {
			boolean[][][] masks = new boolean[6][][];
			// block 0  11x6
			boolean[][] group0 = new boolean[6][];
			// Block 0 is symmetric both ways: rows 5, 4 and 3 repeat rows 0, 1 and 2, and each row
			// mirrors about column 5, e.g. columns 1 and 9, 3 and 7.
			boolean[] group0Row0 = new boolean[11];
			group0Row0[4] = true;
			group0Row0[5] = true;
			group0Row0[6] = true;
			group0[0] = group0Row0;
			boolean[] group0Row1 = new boolean[11];
			group0Row1[1] = true;
			group0Row1[3] = true;
			group0Row1[7] = true;
			group0Row1[9] = true;
			group0[1] = group0Row1;
			boolean[] group0Row2 = new boolean[11];
			group0Row2[0] = true;
			group0Row2[1] = true;
			group0Row2[2] = true;
			group0Row2[8] = true;
			group0Row2[9] = true;
			group0Row2[10] = true;
			group0[2] = group0Row2;
			boolean[] group0Row3 = new boolean[11];
			group0Row3[0] = true;
			group0Row3[1] = true;
			group0Row3[2] = true;
			group0Row3[8] = true;
			group0Row3[9] = true;
			group0Row3[10] = true;
			group0[3] = group0Row3;
			boolean[] group0Row4 = new boolean[11];
			group0Row4[1] = true;
			group0Row4[3] = true;
			group0Row4[7] = true;
			group0Row4[9] = true;
			group0[4] = group0Row4;
			boolean[] group0Row5 = new boolean[11];
			group0Row5[4] = true;
			group0Row5[5] = true;
			group0Row5[6] = true;
			group0[5] = group0Row5;
			masks[0] = group0;
			// block 1  7x6
			boolean[][] group1 = new boolean[6][];
			// Every row of block 1 mirrors about column 3, but the top row spans columns 1 to 5
			// while the bottom row spans only 2 to 4.
			boolean[] group1Row0 = new boolean[7];
			group1Row0[1] = true;
			group1Row0[2] = true;
			group1Row0[3] = true;
			group1Row0[4] = true;
			group1Row0[5] = true;
			group1[0] = group1Row0;
			boolean[] group1Row1 = new boolean[7];
			group1Row1[1] = true;
			group1Row1[5] = true;
			group1[1] = group1Row1;
			boolean[] group1Row2 = new boolean[7];
			group1Row2[0] = true;
			group1Row2[6] = true;
			group1[2] = group1Row2;
			boolean[] group1Row3 = new boolean[7];
			group1Row3[0] = true;
			group1Row3[6] = true;
			group1[3] = group1Row3;
			boolean[] group1Row4 = new boolean[7];
			group1Row4[1] = true;
			group1Row4[5] = true;
			group1[4] = group1Row4;
			boolean[] group1Row5 = new boolean[7];
			group1Row5[2] = true;
			group1Row5[3] = true;
			group1Row5[4] = true;
			group1[5] = group1Row5;
			masks[1] = group1;
			// block 2  4x4
			boolean[][] group2 = new boolean[4][];
			// Block 2's first three rows lose one leading cell each, covering columns 0 to 3, 1 to
			// 3 and 2 to 3; row 3 holds only columns 1 and 3.
			group2[0] = new boolean[] { true, true, true, true };
			boolean[] group2Row1 = new boolean[4];
			group2Row1[1] = true;
			group2Row1[2] = true;
			group2Row1[3] = true;
			group2[1] = group2Row1;
			boolean[] group2Row2 = new boolean[4];
			group2Row2[2] = true;
			group2Row2[3] = true;
			group2[2] = group2Row2;
			boolean[] group2Row3 = new boolean[4];
			group2Row3[1] = true;
			group2Row3[3] = true;
			group2[3] = group2Row3;
			masks[2] = group2;
			// block 3  12x4
			boolean[][] group3 = new boolean[4][];
			// Block 3 sets columns 0, 4, 6, 8 and 11 in all four rows; its other true cells differ
			// from row to row.
			boolean[] group3Row0 = new boolean[12];
			group3Row0[0] = true;
			group3Row0[1] = true;
			group3Row0[2] = true;
			group3Row0[4] = true;
			group3Row0[6] = true;
			group3Row0[8] = true;
			group3Row0[11] = true;
			group3[0] = group3Row0;
			boolean[] group3Row1 = new boolean[12];
			group3Row1[0] = true;
			group3Row1[4] = true;
			group3Row1[6] = true;
			group3Row1[8] = true;
			group3Row1[9] = true;
			group3Row1[11] = true;
			group3[1] = group3Row1;
			boolean[] group3Row2 = new boolean[12];
			group3Row2[0] = true;
			group3Row2[1] = true;
			group3Row2[2] = true;
			group3Row2[4] = true;
			group3Row2[6] = true;
			group3Row2[8] = true;
			group3Row2[10] = true;
			group3Row2[11] = true;
			group3[2] = group3Row2;
			boolean[] group3Row3 = new boolean[12];
			group3Row3[0] = true;
			group3Row3[4] = true;
			group3Row3[5] = true;
			group3Row3[6] = true;
			group3Row3[8] = true;
			group3Row3[11] = true;
			group3[3] = group3Row3;
			masks[3] = group3;
			// block 4  6x5
			boolean[][] group4 = new boolean[5][];
			// Block 4 is symmetric top to bottom: row 4 equals row 0, which holds only column 3,
			// and row 3 equals row 1.
			boolean[] group4Row0 = new boolean[6];
			group4Row0[3] = true;
			group4[0] = group4Row0;
			boolean[] group4Row1 = new boolean[6];
			group4Row1[0] = true;
			group4Row1[1] = true;
			group4Row1[2] = true;
			group4Row1[3] = true;
			group4Row1[4] = true;
			group4[1] = group4Row1;
			boolean[] group4Row2 = new boolean[6];
			group4Row2[0] = true;
			group4Row2[3] = true;
			group4Row2[4] = true;
			group4Row2[5] = true;
			group4[2] = group4Row2;
			boolean[] group4Row3 = new boolean[6];
			group4Row3[0] = true;
			group4Row3[1] = true;
			group4Row3[2] = true;
			group4Row3[3] = true;
			group4Row3[4] = true;
			group4[3] = group4Row3;
			boolean[] group4Row4 = new boolean[6];
			group4Row4[3] = true;
			group4[4] = group4Row4;
			masks[4] = group4;
			// block 5  8x6
			boolean[][] group5 = new boolean[6][];
			// Block 5 widens by one cell on each side per row, from columns 3 and 4 down to the
			// full row 3, then keeps only columns 3 and 4 in rows 4 and 5.
			boolean[] group5Row0 = new boolean[8];
			group5Row0[3] = true;
			group5Row0[4] = true;
			group5[0] = group5Row0;
			boolean[] group5Row1 = new boolean[8];
			group5Row1[2] = true;
			group5Row1[3] = true;
			group5Row1[4] = true;
			group5Row1[5] = true;
			group5[1] = group5Row1;
			boolean[] group5Row2 = new boolean[8];
			group5Row2[1] = true;
			group5Row2[2] = true;
			group5Row2[3] = true;
			group5Row2[4] = true;
			group5Row2[5] = true;
			group5Row2[6] = true;
			group5[2] = group5Row2;
			group5[3] = new boolean[] { true, true, true, true, true, true, true, true };
			boolean[] group5Row4 = new boolean[8];
			group5Row4[3] = true;
			group5Row4[4] = true;
			group5[4] = group5Row4;
			boolean[] group5Row5 = new boolean[8];
			group5Row5[3] = true;
			group5Row5[4] = true;
			group5[5] = group5Row5;
			masks[5] = group5;
			return masks;
		}
		
		
		/**
		 * In block 0 no column is true in both rows: row 0 takes the odd columns 1, 3 and 5, and
		 * row 1 the even columns 0 to 6.
		 */
		static boolean[][][] buildToggleMasks() {
			// block 0  7x2
			boolean[][][] toggles = new boolean[2][][];
			boolean[][] toggles0 = new boolean[2][];
			boolean[] toggles0Row0 = new boolean[7];
			toggles0Row0[1] = true;
			toggles0Row0[3] = true;
			toggles0Row0[5] = true;
			toggles0[0] = toggles0Row0;
			boolean[] toggles0Row1 = new boolean[7];
			toggles0Row1[0] = true;
			toggles0Row1[2] = true;
			toggles0Row1[4] = true;
			toggles0Row1[6] = true;
			toggles0[1] = toggles0Row1;
			toggles[0] = toggles0;
			// block 1  6x1
			toggles[1] = new boolean[][] { { true, true, true, true, true, true } };
			return toggles;
		}
		
		
		/**
		 * In block 0, columns 0 to 14 are each true in exactly one of the three rows and column 15
		 * in none, tracing a zigzag that repeats every six columns: row 2, row 1, row 0, row 0,
		 * row 1, row 2.
		 */
		static boolean[][][] buildGridMasks() {
			boolean[][][] gridPair = new boolean[2][][];
			// block 0  16x3
			boolean[][] gridPair0 = new boolean[3][];
			boolean[] gridPair0Row0 = new boolean[16];
			gridPair0Row0[2] = true;
			gridPair0Row0[3] = true;
			gridPair0Row0[8] = true;
			gridPair0Row0[9] = true;
			gridPair0Row0[14] = true;
			gridPair0[0] = gridPair0Row0;
			boolean[] gridPair0Row1 = new boolean[16];
			gridPair0Row1[1] = true;
			gridPair0Row1[4] = true;
			gridPair0Row1[7] = true;
			gridPair0Row1[10] = true;
			gridPair0Row1[13] = true;
			gridPair0[1] = gridPair0Row1;
			boolean[] gridPair0Row2 = new boolean[16];
			gridPair0Row2[0] = true;
			gridPair0Row2[5] = true;
			gridPair0Row2[6] = true;
			gridPair0Row2[11] = true;
			gridPair0Row2[12] = true;
			gridPair0[2] = gridPair0Row2;
			gridPair[0] = gridPair0;
			// block 1  11x2
			boolean[][] gridPair1 = new boolean[2][];
			// Block 1 alternates: row 0 holds the five odd columns of eleven and row 1 the six
			// even ones.
			boolean[] gridPair1Row0 = new boolean[11];
			gridPair1Row0[1] = true;
			gridPair1Row0[3] = true;
			gridPair1Row0[5] = true;
			gridPair1Row0[7] = true;
			gridPair1Row0[9] = true;
			gridPair1[0] = gridPair1Row0;
			boolean[] gridPair1Row1 = new boolean[11];
			gridPair1Row1[0] = true;
			gridPair1Row1[2] = true;
			gridPair1Row1[4] = true;
			gridPair1Row1[6] = true;
			gridPair1Row1[8] = true;
			gridPair1Row1[10] = true;
			gridPair1[1] = gridPair1Row1;
			gridPair[1] = gridPair1;
			return gridPair;
		}
		
		
		/**
		 * Row 0 is true at even columns and row 1 at odd ones, so each of the twelve columns is
		 * true in exactly one row.
		 */
		static boolean[][][] buildCheckerMasks() {
			boolean[][][] checkers = new boolean[1][][];
			// block 0  12x2
			boolean[][] checker0 = new boolean[2][];
			boolean[] checker0Row0 = new boolean[12];
			checker0Row0[0] = true;
			checker0Row0[2] = true;
			checker0Row0[4] = true;
			checker0Row0[6] = true;
			checker0Row0[8] = true;
			checker0Row0[10] = true;
			checker0[0] = checker0Row0;
			boolean[] checker0Row1 = new boolean[12];
			checker0Row1[1] = true;
			checker0Row1[3] = true;
			checker0Row1[5] = true;
			checker0Row1[7] = true;
			checker0Row1[9] = true;
			checker0Row1[11] = true;
			checker0[1] = checker0Row1;
			checkers[0] = checker0;
			return checkers;
		}
		
		
		/**
		 * Index 0 keeps the default 0, so sin 0 needs no assignment. Each entry is sin(d) * 10000
		 * rounded to the nearest integer, e.g. index 30 holds 5000 for 0.5 and index 55 holds 8192
		 * for 0.81915. The values rise strictly, and the largest, 10000, fits in a short.
		 */
		static short[] buildSineTable() {
			short[] distances = new short[91];
			distances[1] = 175;
			distances[2] = 349;
			distances[3] = 523;
			distances[4] = 698;
			distances[5] = 872;
			distances[6] = 1045;
			distances[7] = 1219;
			distances[8] = 1392;
			distances[9] = 1564;
			distances[10] = 1736;
			distances[11] = 1908;
			distances[12] = 2079;
			distances[13] = 2250;
			distances[14] = 2419;
			distances[15] = 2588;
			distances[16] = 2756;
			distances[17] = 2924;
			distances[18] = 3090;
			distances[19] = 3256;
			distances[20] = 3420;
			distances[21] = 3584;
			distances[22] = 3746;
			distances[23] = 3907;
			distances[24] = 4067;
			distances[25] = 4226;
			distances[26] = 4384;
			distances[27] = 4540;
			distances[28] = 4695;
			distances[29] = 4848;
			distances[30] = 5000;
			distances[31] = 5150;
			distances[32] = 5299;
			distances[33] = 5446;
			distances[34] = 5592;
			distances[35] = 5736;
			distances[36] = 5878;
			distances[37] = 6018;
			distances[38] = 6157;
			distances[39] = 6293;
			distances[40] = 6428;
			distances[41] = 6561;
			distances[42] = 6691;
			distances[43] = 6820;
			distances[44] = 6947;
			distances[45] = 7071;
			distances[46] = 7193;
			distances[47] = 7314;
			distances[48] = 7431;
			distances[49] = 7547;
			distances[50] = 7660;
			distances[51] = 7771;
			distances[52] = 7880;
			distances[53] = 7986;
			distances[54] = 8090;
			distances[55] = 8192;
			distances[56] = 8290;
			distances[57] = 8387;
			distances[58] = 8480;
			distances[59] = 8572;
			distances[60] = 8660;
			distances[61] = 8746;
			distances[62] = 8829;
			distances[63] = 8910;
			distances[64] = 8988;
			distances[65] = 9063;
			distances[66] = 9135;
			distances[67] = 9205;
			distances[68] = 9272;
			distances[69] = 9336;
			distances[70] = 9397;
			distances[71] = 9455;
			distances[72] = 9511;
			distances[73] = 9563;
			distances[74] = 9613;
			distances[75] = 9659;
			distances[76] = 9703;
			distances[77] = 9744;
			distances[78] = 9781;
			distances[79] = 9816;
			distances[80] = 9848;
			distances[81] = 9877;
			distances[82] = 9903;
			distances[83] = 9925;
			distances[84] = 9945;
			distances[85] = 9962;
			distances[86] = 9976;
			distances[87] = 9986;
			distances[88] = 9994;
			distances[89] = 9998;
			distances[90] = 10000;
			return distances;
		}
	}
