/*
 * Turns a species plus a set of aspects into the texture id of a square map icon through a
 * per-frame queue. get looks the form up in an access-ordered cache and queues it on a miss.
 * makeNext, driven each frame, drains that queue by loading a kept PNG or painting the model
 * offscreen and saving the result. Kept files are named by a SHA-256 of the format number, the
 * sorted aspects and the model texture's bytes, and each read refreshes the file's modified time
 * so sweep keeps it. The cache, queue and broken set are shared static state; disk writes and the
 * sweep run as tasks on the executor from class_156.
 */
package net.quarovo.apexintegration.modules.mapicons;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.ProfileTransformType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_8251;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.utils.Utils;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A picture of a Pokémon drawn from Cobblemon's own model in its profile pose, for use
 * as a map marker.
 *
 * The picture is drawn once, kept on disk, and handed back the next time it is asked for.
 * Files are named by the model texture's content hashed together with the aspects, so skins
 * and variants each get their own icon while reloading the same resource pack reuses them.
 */
@Environment(EnvType.CLIENT)
public final class ModelIcons {

    /**
     * Edge length in pixels of every painted picture; read rejects kept files of any other size,
     * and PokemonMapIcons uses it as the source size when drawing.
     */
    public static final int SIZE = 128;

    /**
     * Most icons registered at once; when a put makes the map hold 257 entries, the least recently
     * looked-up texture is released.
     */
    private static final int CAPACITY = 256;
    /**
     * Divisor for the drawing unit: 128 / 25 = 5.12 pixels, used for the model's vertical offset
     * and, times 2.5, for its scale of 12.8.
     */
    private static final float PC_SLOT = 25.0F;
    /**
     * Hashed first into every file name, so changing it gives each form a new file and leaves the
     * old ones for the sweep to delete.
     */
    private static final int FORMAT = 1;

    /**
     * Most queued forms handled in one makeNext call; painting a form ends the call early.
     */
    private static final int FILES_A_FRAME = 6;

    private static final long UNUSED_MILLIS = TimeUnit.DAYS.toMillis(30);
    private static final Path FOLDER = Utils.resourcesDir.resolve("map_icons");

    /**
     * Cache key; records compare the aspects set by content, so equal sets from different entities
     * share one icon.
     */
    private record Key(class_2960 species, Set<String> aspects) {}

    /**
     * The third constructor argument makes the map access-ordered, so each get moves its entry to
     * the young end and the eldest entry is the least recently used.
     */
    private static final Map<Key, class_2960> ICONS = new LinkedHashMap<>(64, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, class_2960> eldest) {
            // Runs after every put; releasing the evicted texture here keeps the texture manager's
            // registrations in step with the map.
            if (size() <= CAPACITY) return false;
            class_310.method_1551().method_1531().method_4615(eldest.getValue());
            return true;
        }
    };

    /**
     * Insertion-ordered, so forms are handled in the order get first saw them; being a set,
     * repeated lookups of one form queue it once.
     */
    private static final Set<Key> WAITING = new LinkedHashSet<>();
    /**
     * Forms whose painting failed; get never queues them again until clear.
     */
    private static final Set<Key> BROKEN = new HashSet<>();

    @Nullable
    private static class_6367 canvas;

    /**
     * Gives each registered texture its own path; clear does not reset it, so ids stay distinct
     * after a clear.
     */
    private static int made;
    private static boolean warnedUnwritable;

    private ModelIcons() {}

    /**
     * The icon for this form, or {@code null} while it is still being made; the caller
     * draws a dot meanwhile.
     */
    @Nullable
    public static class_2960 get(Species species, Set<String> aspects) {
        Key key = new Key(species.getResourceIdentifier(), aspects);
        class_2960 icon = ICONS.get(key);
        if (icon == null && !BROKEN.contains(key) && !WAITING.contains(key)) {
            // The queued key holds an immutable copy, because the caller's aspects set may change
            // after this call while the key waits in the queue.
            WAITING.add(new Key(key.species(), Set.copyOf(aspects)));
        }
        return icon;
    }

    /** Loads a few pending icons from disk each frame, but paints at most one. */
    public static void makeNext(class_332 hud) {
        Iterator<Key> queue = WAITING.iterator();
        for (int turn = 0; turn < FILES_A_FRAME && queue.hasNext(); turn++) {
            Key key = queue.next();
            // Removed before the work starts, so a form that fails is not picked up again from the
            // queue.
            queue.remove();
            Path file = file(key);
            // A null file means the texture could not be hashed; the disk is skipped and the form
            // is painted.
            class_1011 picture = file == null ? null : read(file);
            boolean drawn = picture == null;
            if (drawn) {
                hud.method_51452();
                picture = paint(key);
                if (picture == null) {
                    // A failed paint marks the form broken and ends this frame's work; the rest of
                    // the queue waits for the next call.
                    BROKEN.add(key);
                    return;
                }
                // Only painted pictures are written; loaded ones are already on disk and were just
                // touched by read.
                if (file != null) write(file, picture);
            }
            // The first icon registered gets map_icons/0, the next map_icons/1, and so on.
            class_2960 id = class_2960.method_60655("ggplaysintegration", "map_icons/" + made++);
            class_310.method_1551().method_1531().method_4616(id, new class_1043(picture));
            ICONS.put(key, id);
            // Painting is the costly case, so at most one happens per frame; loaded files keep the
            // loop going for up to six turns.
            if (drawn) return;
        }
    }

    /**
     * Returns null on any failure, which makes makeNext paint the form without keeping it. Each
     * aspect is followed by a zero byte so that, for example, {a, bc} and {ab, c} hash
     * differently.
     */
    @Nullable
    private static Path file(Key key) {
        try {
            FloatingState state = new FloatingState();
            state.setCurrentAspects(key.aspects());
            class_2960 texture = VaryingModelRepository.INSTANCE.getTexture(key.species(), state);

            Hasher fingerprint = Hashing.sha256().newHasher().putInt(FORMAT);
            // Sorted so the same aspects give the same hash whatever order the set iterates in.
            key.aspects().stream().sorted().forEach(aspect ->
                    fingerprint.putString(aspect, StandardCharsets.UTF_8).putByte((byte) 0));

            try (InputStream bytes = class_310.method_1551().method_1478().open(texture)) {
                fingerprint.putBytes(bytes.readAllBytes());
            }
            // Characters outside lowercase letters, digits, '_' and '-' become '_', so
            // cobblemon:bulbasaur gives the folder cobblemon_bulbasaur; the name is the first 20
            // hex characters of the hash.
            return FOLDER
                    .resolve(key.species().toString().replaceAll("[^a-z0-9_-]", "_"))
                    .resolve(fingerprint.hash().toString().substring(0, 20) + ".png");
        } catch (Throwable e) {
            // no texture path just means the icon cannot be kept; it is still drawn
            return null;
        }
    }

    /**
     * Returns null when the file is missing, unreadable or not SIZE by SIZE; makeNext then paints
     * the form and overwrites the file.
     */
    @Nullable
    private static class_1011 read(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try (InputStream in = Files.newInputStream(file)) {
            class_1011 picture = class_1011.method_4309(in);
            if (picture.method_4307() != SIZE || picture.method_4323() != SIZE) {
                picture.close();
                return null;
            }
            // refresh the clock the sweep reads, so used icons are kept
            file.toFile().setLastModified(System.currentTimeMillis());
            return picture;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Encodes to bytes before returning, so the queued task only touches the byte array and never
     * the picture that makeNext hands to the texture manager.
     */
    private static void write(Path file, class_1011 picture) {
        try {
            byte[] png = picture.method_24036();
            class_156.method_27958().execute(() -> {
                try {
                    Files.createDirectories(file.getParent());
                    Files.write(file, png);
                } catch (IOException e) {
                    // Only the first failed write is logged while the class stays loaded.
                    if (warnedUnwritable) return;
                    warnedUnwritable = true;
                    ServerIntegrationMod.getLogger().warn("[GGPLAYS] Could not keep map icons under {}; they are drawn again each session", FOLDER, e);
                }
            });
        } catch (IOException e) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] Could not encode a map icon for {}", file, e);
        }
    }

    /** Deletes kept icons that have not been used for a while, off the render thread. */
    public static void sweep() {
        class_156.method_27958().execute(() -> {
            if (!Files.isDirectory(FOLDER)) return;
            // Compared with each file's modified time, which read refreshes, so any file read in
            // the last 30 days survives.
            long oldest = System.currentTimeMillis() - UNUSED_MILLIS;
            try (Stream<Path> files = Files.walk(FOLDER)) {
                // Files.walk also yields directories; the isFile filter skips them, so empty
                // species folders remain.
                files.map(Path::toFile)
                        .filter(file -> file.isFile() && file.lastModified() < oldest)
                        .forEach(File::delete);
            } catch (IOException | RuntimeException e) {
                ServerIntegrationMod.getLogger().warn("[GGPLAYS] Could not clear old map icons under {}", FOLDER, e);
            }
        });
    }

    /** Forgets every icon and releases its texture. */
    public static void clear() {
        class_1060 textures = class_310.method_1551().method_1531();
        // Released before the map is cleared, since afterwards nothing refers to these ids.
        ICONS.values().forEach(textures::method_4615);
        ICONS.clear();
        WAITING.clear();
        // Clearing BROKEN gives failed forms another try, for example after a resource reload.
        BROKEN.clear();
    }

    /** Draws the model in Cobblemon's profile pose into an offscreen target and reads it back. */
    @Nullable
    private static class_1011 paint(Key key) {
        PokemonSpecies registry = PokemonSpecies.INSTANCE;
        Species species = PokemonSpecies.getByIdentifier(key.species());
        // An id that is not in the registry gives null, which makeNext records as broken.
        if (species == null) return null;

        class_310 minecraft = class_310.method_1551();
        // Created on first use and reused by every later paint.
        if (canvas == null) {
            canvas = new class_6367(SIZE, SIZE, true, class_310.field_1703);
            canvas.method_1236(0.0F, 0.0F, 0.0F, 0.0F);
        }
        // Save the current projection, draw flat, then restore it.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        // Saved with the projection so the finally block can restore both whether painting
        // succeeds or throws.
        class_8251 sorting = RenderSystem.getVertexSorting();

        try {
            canvas.method_1230(class_310.field_1703);
            canvas.method_1235(true);
            // Orthographic projection over 0..128 on both axes with y growing downward, and a
            // depth range of 1000 to 21000.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, SIZE, SIZE, 0.0F, 1000.0F, 21000.0F),
                    class_8251.field_43361);

            float slot = SIZE / PC_SLOT;
            class_4587 pose = new class_4587();
            // With slot = 5.12, the model origin sits at (64, 5.12) and is scaled by 12.8 in x and
            // y.
            pose.method_22904(SIZE / 2.0, slot, 0.0);
            pose.method_22905(2.5F * slot, 2.5F * slot, 1.0F);

            PokemonGuiUtilsKt.drawProfilePokemon(
                    new RenderablePokemon(species, key.aspects(), class_1799.field_8037),
                    pose,
                    QuaternionUtilsKt.fromEulerXYZDegrees(new Quaternionf(), new Vector3f(13.0F, 35.0F, 0.0F)),
                    PoseType.PROFILE,
                    new FloatingState(),
                    0.0F, 4.5F,
                    ProfileTransformType.PROFILE,
                    false, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F,
                    13);

            // Must run before the read-back below, so what drawProfilePokemon queued is in the
            // canvas.
            minecraft.method_22940().method_23000().method_22993();
            class_1011 picture = new class_1011(SIZE, SIZE, false);
            RenderSystem.bindTexture(canvas.method_30277());
            picture.method_4327(0, false);
            picture.method_4319();
            return picture;
        } catch (Throwable e) {
            class_308.method_24211();
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] Could not make a map icon for {} {}", key.species(), key.aspects(), e);
            return null;
        } finally {
            // Runs even after a failure, so later drawing goes to the main target with the
            // projection it had before.
            RenderSystem.setProjectionMatrix(projection, sorting);
            minecraft.method_1522().method_1235(true);
        }
    }
}
