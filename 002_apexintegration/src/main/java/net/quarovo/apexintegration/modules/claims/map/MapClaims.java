package net.quarovo.apexintegration.modules.claims.map;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClaimOptions;
import net.quarovo.apexintegration.packets.claims.ClaimMapPacket;
import net.quarovo.apexintegration.packets.claims.ClaimMapRemovePacket;
import net.quarovo.apexintegration.packets.claims.MapClaim;
import net.quarovo.apexintegration.packets.network.RealmPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Client-held claim state for map overlays, synced by
 * {@link net.quarovo.apexintegration.packets.claims.ClaimMapPacket}.
 *
 * Two shapes of the same data: a chunk index for per-chunk fills, and a
 * per-region index for map code that probes in 512-block cells.
 */
@Environment(EnvType.CLIENT)
public final class MapClaims {

	/** 512-block cells. */
	public static final int REGION_SHIFT = 9;

	/**
	 * This is an immutable snapshot, replaced whole through the volatile field so a reader never
	 * sees dimension, byChunk and regions from different rebuilds.
	 */
	private record Index(@Nullable class_5321<class_1937> dimension,
						 Long2ObjectOpenHashMap<List<MapClaim>> byChunk,
						 Long2IntOpenHashMap regions) {
	}

	private static final Map<UUID, MapClaim> CLAIMS = new HashMap<>();
	private static @Nullable class_5321<class_1937> dimension;
	private static volatile Index index = new Index(null, new Long2ObjectOpenHashMap<>(), new Long2IntOpenHashMap());

	private static final int OWN = 0xFFC93C;
	private static final int TRUSTED = 0x4DE8FF;
	private static final int ADMIN = 0xFF3B3B;
	private static final int BORDER_WIDTH = 2;

	/** Fixed spread for unrelated owners on the map. */
	private static final int[] OTHERS = {
			0x7BE04D, 0xB06BFF, 0xFF6BC8, 0xFF8A3D, 0x3DD9B0, 0x9DA8FF, 0xC8F04D, 0xFF9EA8
	};

	private MapClaims() {
	}

	/** True when the current index holds claims for {@code dim}. */
	public static boolean isFor(@Nullable class_5321<class_1937> dim) {
		return dim != null && dim.equals(index.dimension);
	}

	public static void onClaims(ClaimMapPacket packet) {
		class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, packet.dimension());
		// A reset packet or a change of dimension drops every held claim. Otherwise the packet
		// merges in by id, replacing same-id claims.
		if (packet.reset() || !dim.equals(dimension)) {
			CLAIMS.clear();
			dimension = dim;
		}
		for (MapClaim claim : packet.claims()) {
			CLAIMS.put(claim.id(), claim);
		}
		rebuild();
	}

	public static void onRemove(ClaimMapRemovePacket packet) {
		class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, packet.dimension());
		if (!isFor(dim)) {
			return;
		}
		for (UUID id : packet.ids()) {
			CLAIMS.remove(id);
		}
		// Direct children of removed claims go too, since their parent id is in the removed set.
		CLAIMS.values().removeIf(claim -> claim.parent().filter(packet.ids()::contains).isPresent());
		rebuild();
	}

	public static void reset() {
		CLAIMS.clear();
		dimension = null;
		rebuild();
	}

	/** Rebuilds the indexes — also to refresh after the "my claims only" toggle flips. */
	public static void refilter() {
		rebuild();
	}

	private static void rebuild() {
		Long2ObjectOpenHashMap<List<MapClaim>> byChunk = new Long2ObjectOpenHashMap<>();
		Long2IntOpenHashMap regions = new Long2IntOpenHashMap();
		List<MapClaim> ordered = new ArrayList<>(CLAIMS.values());
		// Top-level claims sort before subclaims, so in each chunk list subclaims come after their
		// parents. at() keeps the last match, and fill() paints later claims over earlier ones.
		ordered.sort(Comparator.comparing(MapClaim::isSub));
		for (MapClaim claim : ordered) {
			// Relation 1 is the player's own claim, as rgb() and relation() treat it.
			if (UserOptions.getClaims().mapOnlyMine() && claim.relation() != 1) {
				continue;
			}
			// The ranges are inclusive and floored: minX -1 to maxX 16 covers chunks -1, 0 and 1.
			// Regions work alike in 512-block steps, so 500..530 covers regions 0 and 1.
			for (int cx = claim.minX() >> 4; cx <= claim.maxX() >> 4; cx++) {
				for (int cz = claim.minZ() >> 4; cz <= claim.maxZ() >> 4; cz++) {
					byChunk.computeIfAbsent(class_1923.method_8331(cx, cz), key -> new ArrayList<>(2)).add(claim);
				}
			}
			// per-region sum of claim hashes, used as a cache key
			for (int rx = claim.minX() >> REGION_SHIFT; rx <= claim.maxX() >> REGION_SHIFT; rx++) {
				for (int rz = claim.minZ() >> REGION_SHIFT; rz <= claim.maxZ() >> REGION_SHIFT; rz++) {
					// The sum is independent of order. Once any claim adds to a key, that key
					// stays present even if the sum wraps to 0, so regionHasClaims() holds.
					regions.addTo(class_1923.method_8331(rx, rz), claim.hashCode() * 31 + 1);
				}
			}
		}
		class_5321<class_1937> before = index.dimension;
		index = new Index(dimension, byChunk, regions);
		XaeroBridge.refresh(before, dimension);
	}

	public static @Nullable List<MapClaim> inChunk(int chunkX, int chunkZ) {
		return index.byChunk.get(class_1923.method_8331(chunkX, chunkZ));
	}

	/**
	 * This is a live view of every held claim, including ones the "my claims only" filter leaves
	 * out of the indexes.
	 */
	public static Collection<MapClaim> all() {
		return CLAIMS.values();
	}

	/** Cheap "anything here?" check — no allocation, no scan. */
	public static boolean regionHasClaims(int regionX, int regionZ) {
		return index.regions.containsKey(class_1923.method_8331(regionX, regionZ));
	}

	/** Changes when the region's claim set does — usable as a cache key. */
	public static int regionHash(int regionX, int regionZ) {
		// A region with no claims reads 0.
		return index.regions.get(class_1923.method_8331(regionX, regionZ));
	}

	/** The most specific claim covering {@code x,z}, if any. */
	public static @Nullable MapClaim at(int x, int z) {
		List<MapClaim> list = inChunk(x >> 4, z >> 4);
		if (list == null) {
			return null;
		}
		MapClaim found = null;
		for (MapClaim claim : list) {
			if (claim.contains(x, z)) {
				found = claim;
			}
		}
		return found;
	}

	public static @Nullable MapClaim get(UUID id) {
		return CLAIMS.get(id);
	}

	public static int rgb(MapClaim claim) {
		return switch (claim.relation()) {
			case 1 -> OWN;
			case 2 -> ADMIN;
			case 3 -> TRUSTED;
			// floorMod keeps the index non-negative for negative hashes. A claim with no owner id
			// always gets OTHERS[0].
			default -> OTHERS[Math.floorMod(claim.ownerId().map(UUID::hashCode).orElse(0), OTHERS.length)];
		};
	}

	/** RRGGBB for claim edges — lightened for subclaims. */
	public static int edgeRgb(MapClaim claim) {
		return claim.isSub() ? lighten(rgb(claim)) : rgb(claim);
	}

	/** The claim's name, tinted in its map color. */
	public static class_2561 name(MapClaim claim) {
		return (claim.name().isEmpty()
				? class_2561.method_43471("claims.apexintegration.claim")
				: class_2561.method_43470(claim.name()))
				.method_27694(style -> style.method_36139(rgb(claim)));
	}

	/** "Yours" / "Admin" / "Trusted" / "Owned by X", for tooltips. */
	public static class_2561 relation(MapClaim claim) {
		return switch (claim.relation()) {
			case 1 -> class_2561.method_43471("claims.apexintegration.map.yours");
			case 2 -> class_2561.method_43471("claims.apexintegration.map.admin");
			case 3 -> class_2561.method_43471("claims.apexintegration.map.trusted");
			default -> class_2561.method_43469("claims.apexintegration.map.owned_by", claim.owner());
		};
	}

	/**
	 * Key for the current map look; admin claims are shown on test realms only.
	 *
	 * @return {@code style * 2 + admin}
	 */
	public static int look() {
		// Style ordinal 2 with admin claims shown gives 5, so each style/admin pair maps to a
		// distinct key.
		return UserOptions.getClaims().mapStyle().ordinal() * 2 + (showsAdmin() ? 1 : 0);
	}

	private static boolean showsAdmin() {
		return RealmPacket.onTestRealm();
	}

	/**
	 * Composites the claims overlapping one chunk into a 16x16 buffer indexed
	 * {@code z << 4 | x}. Returns whether anything was written.
	 */
	public static boolean fill(int chunkX, int chunkZ, int[] out, int fillAlpha, int borderAlpha) {
		ClaimOptions.MapStyle style = UserOptions.getClaims().mapStyle();
		// When the style is OFF or the chunk has no claims, the method returns false and leaves
		// out untouched. Otherwise out is cleared first.
		List<MapClaim> list = style == ClaimOptions.MapStyle.OFF ? null : inChunk(chunkX, chunkZ);
		if (list == null) {
			return false;
		}
		Arrays.fill(out, 0);
		boolean filled = style == ClaimOptions.MapStyle.FILLED;
		int edgeWidth = filled ? 1 : BORDER_WIDTH;
		boolean admin = showsAdmin();
		int bx = chunkX << 4;
		int bz = chunkZ << 4;
		boolean drawn = false;
		for (MapClaim claim : list) {
			if (!admin && claim.relation() == 2) {
				continue;
			}
			int rgb = rgb(claim);
			// Subclaim fills use a third of the alpha: 90 becomes 30.
			int fill = xaeroColor(rgb, claim.isSub() ? fillAlpha / 3 : fillAlpha);
			int border = xaeroColor(claim.isSub() ? lighten(rgb) : rgb, borderAlpha);
			// The claim is clipped to this chunk, but the edge test below uses the claim's own
			// bounds. A border is therefore drawn only where the claim really ends, not at chunk
			// seams.
			int x1 = Math.max(claim.minX(), bx);
			int x2 = Math.min(claim.maxX(), bx + 15);
			int z1 = Math.max(claim.minZ(), bz);
			int z2 = Math.min(claim.maxZ(), bz + 15);
			for (int z = z1; z <= z2; z++) {
				for (int x = x1; x <= x2; x++) {
					boolean edge = x - claim.minX() < edgeWidth || claim.maxX() - x < edgeWidth
							|| z - claim.minZ() < edgeWidth || claim.maxZ() - z < edgeWidth;
					if (edge || filled) {
						out[(z - bz) << 4 | (x - bx)] = edge ? border : fill;
						drawn = true;
					}
				}
			}
		}
		return drawn;
	}

	private static int lighten(int rgb) {
		// Each channel is averaged with 255, so 0xFF3B3B becomes 0xFF9D9D.
		int r = (((rgb >> 16) & 0xFF) + 0xFF) >> 1;
		int g = (((rgb >> 8) & 0xFF) + 0xFF) >> 1;
		int b = ((rgb & 0xFF) + 0xFF) >> 1;
		return (r << 16) | (g << 8) | b;
	}

	/** Packs RRGGBB and alpha as bytes B, G, R, A from high to low. */
	private static int xaeroColor(int rgb, int alpha) {
		// For example, 0x112233 with alpha 0x80 packs to 0x33221180. Only the low byte of alpha is
		// kept.
		return ((rgb & 0xFF) << 24) | (((rgb >> 8) & 0xFF) << 16) | (((rgb >> 16) & 0xFF) << 8) | (alpha & 0xFF);
	}
}
