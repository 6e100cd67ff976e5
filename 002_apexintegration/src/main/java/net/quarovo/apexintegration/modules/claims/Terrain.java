package net.quarovo.apexintegration.modules.claims;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3481;
import net.minecraft.class_638;

/**
 * Ground sampling along the four edges of a claim box, so the boundary walls
 * can follow the terrain. Columns are sampled only near the player and in
 * loaded chunks.
 */
public final class Terrain {

	/** Columns farther than this from the player are left unsampled. */
	public static final int RANGE = 160;

	/**
	 * SCAN is how many blocks ground() searches above or below its start. REFRESH is the largest
	 * tick gap between re-samples.
	 */
	private static final int SCAN = 48;
	private static final int REFRESH = 20;

	public static final int NORTH = 0;
	public static final int SOUTH = 1;
	public static final int WEST = 2;
	public static final int EAST = 3;

	/** Ground Ys as {@code [edge][index]}; NaN = unsampled. */
	private final float[][] edges = new float[4][];
	private Box sampledBox;
	private int sampledY = Integer.MIN_VALUE;
	private int sampledX;
	private int sampledZ;
	private long sampledAt = Long.MIN_VALUE;

	/** Re-samples when the box, the player's height or position, or the clock demands it. */
	public void update(class_638 level, Box box, int playerX, int playerY, int playerZ, long tick) {
		// The player must move more than 3 blocks vertically or 16 horizontally to force a
		// re-sample, so small steps reuse the cached rows.
		boolean stale = !box.equals(sampledBox)
				|| Math.abs(playerY - sampledY) > 3
				|| Math.abs(playerX - sampledX) > 16
				|| Math.abs(playerZ - sampledZ) > 16
				|| tick - sampledAt > REFRESH;
		if (!stale) {
			return;
		}
		sampledBox = box;
		sampledY = playerY;
		sampledX = playerX;
		sampledZ = playerZ;
		sampledAt = tick;
		// Slots match the edge constants: minZ is NORTH, maxZ is SOUTH, minX is WEST and maxX is
		// EAST.
		edges[0] = sampleRow(level, box.minX(), box.maxX(), box.minZ(), true, playerX, playerY, playerZ);
		edges[1] = sampleRow(level, box.minX(), box.maxX(), box.maxZ(), true, playerX, playerY, playerZ);
		edges[2] = sampleRow(level, box.minZ(), box.maxZ(), box.minX(), false, playerX, playerY, playerZ);
		edges[3] = sampleRow(level, box.minZ(), box.maxZ(), box.maxX(), false, playerX, playerY, playerZ);
	}

	private static float[] sampleRow(class_638 level, int from, int to, int fixed, boolean alongX,
									 int px, int py, int pz) {
		// One entry per block with both ends inclusive, so from 10 to 14 gives 5 entries.
		float[] out = new float[to - from + 1];
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int i = 0; i < out.length; i++) {
			int x = alongX ? from + i : fixed;
			int z = alongX ? fixed : from + i;
			// The range test is a square, checked per axis. x >> 4 floors, so x = -1 falls in
			// chunk -1.
			out[i] = Math.abs(x - px) > RANGE || Math.abs(z - pz) > RANGE || !level.method_8393(x >> 4, z >> 4)
					? Float.NaN
					: ground(level, pos, x, py, z);
		}
		return out;
	}

	/**
	 * The Y of the column's standing surface: when the player is near or above
	 * the heightmap top, one above the highest solid block under it; otherwise
	 * the surface around the player's own height.
	 */
	public static float ground(class_638 level, class_2338.class_2339 pos, int x, int y, int z) {
		int top = level.method_8624(class_2902.class_2903.field_13202, x, z);
		// When the player is at or above top - 3, the scan goes down from top - 1, at most SCAN
		// blocks and never below the world minimum. If nothing solid is found, the result is floor
		// + 1.
		if (y >= top - 3) {
			int floor = Math.max(level.method_31607(), top - SCAN);
			pos.method_10103(x, top - 1, z);
			while (pos.method_10264() > floor && !solid(level.method_8320(pos))) {
				pos.method_10100(0, -1, 0);
			}
			return pos.method_10264() + 1;
		}
		int min = Math.max(level.method_31607(), y - SCAN);
		int max = Math.min(level.method_31600() - 1, y + SCAN);
		pos.method_10103(x, y, z);
		// When the player's block is solid, the scan climbs to the top of that solid stack.
		// Otherwise it drops to the first solid block below. Both stay within SCAN and the world
		// limits.
		if (solid(level.method_8320(pos))) {
			while (pos.method_10264() < max && solid(level.method_8320(pos.method_10100(0, 1, 0)))) {
			}
			return pos.method_10264();
		}
		while (pos.method_10264() > min && !solid(level.method_8320(pos.method_10100(0, -1, 0)))) {
		}
		return pos.method_10264() + 1;
	}

	private static boolean solid(class_2680 state) {
		return !state.method_26164(class_3481.field_15503) && (!state.method_45474() || !state.method_26227().method_15769());
	}

	/** Ground Y at an edge index, clamped into the row; {@code fallback} where unsampled. */
	public float at(int edge, int i, float fallback) {
		float[] row = edges[edge];
		if (row == null || row.length == 0) {
			return fallback;
		}
		// The index is clamped, so -2 reads entry 0 and anything past the end reads the last
		// entry.
		float height = row[Math.max(0, Math.min(row.length - 1, i))];
		return Float.isNaN(height) ? fallback : height;
	}
}
