package net.quarovo.apexintegration.modules.outbreaks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.quarovo.apexintegration.modules.claims.map.XaeroBridge;
import net.quarovo.apexintegration.packets.outbreaks.OutbreakMapPacket;

/**
 * Shared, client-side outbreak map markers. One marker per active outbreak: a flat circle of a
 * server-sent radius. Produces Xaero-packed colour arrays so the World Map and Minimap
 * highlighters share one view of the data.
 */
@Environment(EnvType.CLIENT)
public final class OutbreakMarkers {

  private static final int RGB_FILL = 0x22D866;
  private static final int RGB_RIM = 0x55FF88;
  private static final int ALPHA_FILL = 60;
  private static final int ALPHA_RIM = 180;
  private static final double RIM = 1.5;

  public record Marker(
      class_5321<class_1937> dimension, double x, double z, float radius, class_2561 label) {
    /** Whether the block box from (x1, z1) to (x2, z2) overlaps the marker's circle. */
    boolean touches(int x1, int z1, int x2, int z2) {
      // Distance from the centre to the nearest point of the box. Block x2 spans up to x2 + 1, so
      // the far edge is x2 + 1.0; a centre at 520.3 against a box ending at block 511 measures
      // from 512.
      double dx = x - Math.clamp(x, x1, x2 + 1.0);
      double dz = z - Math.clamp(z, z1, z2 + 1.0);
      return dx * dx + dz * dz <= radius * radius;
    }

    boolean contains(int blockX, int blockZ) {
      // Tests the block's centre, so a block is inside only if its midpoint is within the radius.
      double dx = blockX + 0.5 - x;
      double dz = blockZ + 0.5 - z;
      return dx * dx + dz * dz <= radius * radius;
    }
  }

  private static final Map<UUID, Marker> MARKERS = new LinkedHashMap<>();
  /**
   * Readers iterate this immutable snapshot, published through the volatile field, and never the
   * map that handle and clear change.
   */
  private static volatile List<Marker> markers = List.of();

  private OutbreakMarkers() {}

  public static void init() {
    OutbreakMapPacket.register();
    // Markers are dropped whenever a connection starts or ends.
    ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> clear());
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(OutbreakMarkers::clear));
  }

  public static void handle(OutbreakMapPacket packet) {
    // Removing first makes an update for a known id a replacement, and makes an inactive packet a
    // plain removal. A replaced marker moves to the end of the insertion order.
    Marker removed = MARKERS.remove(packet.id());
    Marker added = packet.active()
        ? new Marker(
            class_5321.method_29179(class_7924.field_41223, packet.dimension()),
            packet.x(),
            packet.z(),
            packet.radius(),
            packet.label())
        : null;
    if (added != null) {
      MARKERS.put(packet.id(), added);
    }
    // The snapshot is published before the refresh so the redraw reads the new markers.
    markers = List.copyOf(MARKERS.values());
    if (removed != null || added != null) {
      // Both the old and the new dimension are refreshed, so a marker that moved between
      // dimensions disappears from the old one. An inactive packet for an unknown id refreshes
      // nothing.
      XaeroBridge.refresh(
          removed != null ? removed.dimension() : added.dimension(),
          added != null ? added.dimension() : removed.dimension());
    }
  }

  private static void clear() {
    // The old snapshot is kept so that each dimension that had markers is refreshed once after the
    // clear.
    List<Marker> old = markers;
    MARKERS.clear();
    markers = List.of();
    old.stream().map(Marker::dimension).distinct().forEach(dim -> XaeroBridge.refresh(dim, dim));
  }

  public static boolean regionHasMarkers(class_5321<class_1937> dim, int regionX, int regionZ) {
    return regionHash(dim, regionX, regionZ) != 0;
  }

  /** Deterministic per-region hash of the markers touching it; 0 means nothing to draw. */
  public static int regionHash(class_5321<class_1937> dim, int regionX, int regionZ) {
    // A region is 512 blocks; regionX -1 gives blocks -512 to -1.
    int x1 = regionX << 9;
    int z1 = regionZ << 9;
    int x2 = x1 + 512 - 1;
    int z2 = z1 + 512 - 1;
    int hash = 0;
    for (Marker m : markers) {
      if (m.dimension().equals(dim) && m.touches(x1, z1, x2, z2)) {
        // The result depends on which markers touch the region and on their order.
        hash = hash * 31 + m.hashCode();
      }
    }
    return hash;
  }

  public static boolean chunkHasMarkers(class_5321<class_1937> dim, int chunkX, int chunkZ) {
    for (Marker m : markers) {
      if (m.dimension().equals(dim)
          && m.touches(chunkX << 4, chunkZ << 4, (chunkX << 4) + 15, (chunkZ << 4) + 15)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Fills a chunk's 16x16 colour grid with the markers reaching into it.
   *
   * @return whether anything was drawn
   */
  public static boolean fill(
      class_5321<class_1937> dim, int chunkX, int chunkZ, int[] out) {
    int bx = chunkX << 4;
    int bz = chunkZ << 4;
    boolean drawn = false;
    for (Marker m : markers) {
      if (!m.dimension().equals(dim) || !m.touches(bx, bz, bx + 15, bz + 15)) continue;
      if (!drawn) {
        // The shared buffer is cleared only for the first touching marker. Later markers paint
        // over earlier ones where they overlap.
        Arrays.fill(out, 0);
      }
      drawn = true;
      for (int z = 0; z < 16; z++) {
        for (int x = 0; x < 16; x++) {
          double dx = bx + x + 0.5 - m.x();
          double dz = bz + z + 0.5 - m.z();
          double distance = Math.sqrt(dx * dx + dz * dz);
          if (distance <= m.radius()) {
            // Index is z * 16 + x. The outer 1.5 blocks are the rim; with radius 10, distances
            // above 8.5 and up to 10 take the rim colour.
            out[z << 4 | x] =
                distance > m.radius() - RIM
                    ? xaeroColor(RGB_RIM, ALPHA_RIM)
                    : xaeroColor(RGB_FILL, ALPHA_FILL);
          }
        }
      }
    }
    return drawn;
  }

  public static class_2561 at(class_5321<class_1937> dim, int x, int z) {
    for (Marker m : markers) {
      // Where circles overlap, the earliest marker in insertion order supplies the label.
      if (m.dimension().equals(dim) && m.contains(x, z)) return m.label();
    }
    return null;
  }

  /** Xaero's expected colour packing: blue in the high byte, then green, red, and alpha lowest. */
  private static int xaeroColor(int rgb, int alpha) {
    // For RGB_FILL with ALPHA_FILL this gives 0x66D8223C.
    return (rgb & 0xFF) << 24
        | ((rgb >> 8) & 0xFF) << 16
        | ((rgb >> 16) & 0xFF) << 8
        | (alpha & 0xFF);
  }
}
