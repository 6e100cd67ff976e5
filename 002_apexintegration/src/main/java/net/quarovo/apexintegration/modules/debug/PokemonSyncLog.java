/*
 * Records client-side Pokémon storage changes (party slot sets, PC slot sets, whole PC box pushes,
 * and species, form and aspect updates) as text lines while the Pokémon sync logging user option
 * is on. Each public hook formats a description and enqueues it on a bounded queue; the first
 * enqueue starts one daemon writer thread and registers a client-stopping hook. The writer waits
 * for an entry, sleeps briefly to gather more, merges runs of empty-box events, sends every line
 * to the SLF4J logger, then appends it with a timestamp to a per-day file under logs/pokemon. The
 * file writer, its date and fileBroken are touched only by the writer thread; hooks share only the
 * queue and the drop counter.
 */
package net.quarovo.apexintegration.modules.debug;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientBox;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dedicated pokemon sync trace that accumulates events for 1/10th of a second then writes them to a dedicated file
 * in the game logs directory. Gated by the misc pokemon sync logging user option.
 */
public final class PokemonSyncLog {

    private static final Logger LOGGER = LoggerFactory.getLogger("Lanternfield/PokemonSync");

    /**
     * The file name carries month and day only and the file is opened in append mode, so the same
     * month and day in another year reuses the same file.
     */
    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * filteredAspects hides these aspects, together with any aspect starting with "bucket".
     */
    private static final Set<String> LOW_VALUE_ASPECTS = Set.of("male", "female", "genderless");

    /**
     * Keeps the time an event was captured, so file timestamps show when it happened rather than
     * when its batch was written.
     */
    private record TextLine(LocalTime time, String line) {}

    /**
     * Kept apart from TextLine so drain can merge consecutive empty boxes of one store into a
     * single line.
     */
    private record EmptyBox(LocalTime time, String store, int boxNumber) {}

    /**
     * Shutdown marker. batch.remove(STOP) uses Object equality, which is identity here, so no real
     * entry can match it.
     */
    private static final Object STOP = new Object();

    /**
     * When the queue holds this many entries, offer fails and the entry is counted in dropped
     * instead of blocking the game thread.
     */
    private static final int MAX_QUEUED_LINES = 10_000;
    private static final long BATCH_WINDOW_MS = 100L;
    private static final long STOP_TIMEOUT_MS = 2_000L;

    // Events are queued in memory here and handed off to the writer thread.
    private static final BlockingQueue<Object> queue = new LinkedBlockingQueue<>(MAX_QUEUED_LINES);
    /**
     * Reset to zero by each drain, which reports the count as its own line.
     */
    private static final AtomicInteger dropped = new AtomicInteger();
    private static final AtomicBoolean started = new AtomicBoolean();

    /**
     * A null writer means no file is open; runWriter then blocks on take instead of polling.
     */
    private static BufferedWriter writer;
    private static LocalDate writerDate;
    /**
     * Never reset once set, so file output stops for the rest of the session while logger output
     * continues.
     */
    private static boolean fileBroken = false;

    private PokemonSyncLog() {}

    /**
     * Reads the slot's current occupant to show an "old -> new" line; this is the prior value only
     * if the hook runs before the slot changes. Any failure is caught so logging never breaks the
     * caller.
     */
    public static void partySet(ClientParty party, PartyPosition position, Pokemon incoming) {
        if (!enabled()) return;
        try {
            Pokemon previous = party.get(position);
            write(partyLabel(party) + " slot " + position.getSlot() + ": " +
                    describe(previous) + " -> " + describe(incoming));
        } catch (Throwable t) {
            LOGGER.warn("Failed to log party slot update", t);
        }
    }

    public static void pcSet(ClientPC pc, PCPosition position, Pokemon incoming) {
        if (!enabled()) return;
        try {
            Pokemon previous = pc.get(position);
            write("PC[" + shortId(pc.getUuid()) + "] box " + position.getBox() + " slot " + position.getSlot() + ": " +
                    describe(previous) + " -> " + describe(incoming));
        } catch (Throwable t) {
            LOGGER.warn("Failed to log PC slot update", t);
        }
    }

    /**
     * Reads the box after the server's contents are in place. Example: slots 0 and 3 filled gives
     * "set by server: 2 pokemon | 0=..., 3=...". An unknown store gets its own line, and an
     * out-of-range box number throws and is caught below.
     */
    public static void pcBoxApplied(UUID storeId, int boxNumber) {
        if (!enabled()) return;
        try {
            ClientPC pc = CobblemonClient.INSTANCE.getStorage().getPcStores().get(storeId);
            if (pc == null) {
                write("PC[" + shortId(storeId) + "] box " + boxNumber +
                        " pushed by server but no such PC store is known client-side");
                return;
            }
            List<Pokemon> slots = pc.getBoxes().get(boxNumber).getSlots();
            StringBuilder contents = new StringBuilder();
            int filled = 0;
            for (int i = 0; i < slots.size(); i++) {
                Pokemon pokemon = slots.get(i);
                if (pokemon == null) continue;
                // The post-increment adds a separator before every entry except the first.
                if (filled++ > 0) contents.append(", ");
                contents.append(i).append('=').append(describe(pokemon));
            }
            if (filled == 0) {
                // Empty boxes are deferred as records so drain can merge them; here there is
                // nothing to list.
                enqueue(new EmptyBox(LocalTime.now(), shortId(storeId), boxNumber));
                return;
            }
            write("PC[" + shortId(storeId) + "] box " + boxNumber + " set by server: " + filled + " pokemon | " + contents);
        } catch (Throwable t) {
            LOGGER.warn("Failed to log PC box update", t);
        }
    }

    public static void speciesUpdate(Pokemon pokemon, Species newSpecies) {
        if (!enabled()) return;
        try {
            write("Species update @ " + where(pokemon) + " uuid=" + shortId(pokemon.getUuid()) + ": " +
                    id(pokemon.getSpecies()) + " (form=" + pokemon.getForm().getName() + ") -> " + id(newSpecies));
        } catch (Throwable t) {
            LOGGER.warn("Failed to log species update", t);
        }
    }

    public static void formUpdate(Pokemon pokemon, FormData newForm) {
        if (!enabled()) return;
        try {
            write("Form update @ " + where(pokemon) + " uuid=" + shortId(pokemon.getUuid()) + " (" +
                    id(pokemon.getSpecies()) + "): " + pokemon.getForm().getName() + " -> " + newForm.getName());
        } catch (Throwable t) {
            LOGGER.warn("Failed to log form update", t);
        }
    }

    /**
     * The current aspects are filtered, but the new forced set is printed as given.
     */
    public static void aspectsUpdate(Pokemon pokemon, Set<String> newForcedAspects) {
        if (!enabled()) return;
        try {
            write("Aspects update @ " + where(pokemon) + " uuid=" + shortId(pokemon.getUuid()) + " (" +
                    id(pokemon.getSpecies()) + " form=" + pokemon.getForm().getName() + "): [" +
                    filteredAspects(pokemon.getAspects()) + "] -> forced " + newForcedAspects);
        } catch (Throwable t) {
            LOGGER.warn("Failed to log aspects update", t);
        }
    }

    private static void write(String line) {
        enqueue(new TextLine(LocalTime.now(), line));
    }

    private static void enqueue(Object entry) {
        // compareAndSet lets exactly one caller start the thread and register the stop hook, even
        // when several threads enqueue at once.
        if (started.compareAndSet(false, true)) {
            Thread thread = new Thread(PokemonSyncLog::runWriter, "Lanternfield Pokemon Sync Log");
            // Daemon, so this thread alone never keeps the JVM running.
            thread.setDaemon(true);
            thread.start();
            // On client stop, posts STOP and waits at most STOP_TIMEOUT_MS for the last batch to
            // be written.
            ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
                queue.offer(STOP);
                try {
                    thread.join(STOP_TIMEOUT_MS);
                } catch (InterruptedException ignored) {}
            });
        }
        if (!queue.offer(entry)) dropped.incrementAndGet();
    }

    private static void runWriter() {
        while (true) {
            try {
                // While a file is open, poll with a timeout so it gets closed once logging is disabled.
                Object first = (writer == null) ? queue.take() : queue.poll(1, TimeUnit.SECONDS);
                if (first == null) {
                    if (!enabled()) closeQuietly();
                    continue;
                }
                // Coalesce whatever arrives within the batch window into a single file transaction.
                if (first != STOP) Thread.sleep(BATCH_WINDOW_MS);
                List<Object> batch = new ArrayList<>();
                batch.add(first);
                queue.drainTo(batch);
                // STOP is taken out before drain, whose cast expects only TextLine or EmptyBox;
                // entries gathered after STOP are still written.
                boolean stopping = batch.remove(STOP);
                drain(batch);
                if (stopping) {
                    closeQuietly();
                    return;
                }
                // Closes the file after each batch while disabled; the next batch reopens it
                // through rotate because writer is null.
                if (!enabled()) closeQuietly();
            } catch (InterruptedException e) {
                closeQuietly();
                return;
            } catch (Throwable t) {
                // A bad batch of writes would otherwise kill the writer and silently drop every write after it.
                LOGGER.warn("Pokemon sync log writer failed on a batch", t);
            }
        }
    }

    /**
     * Example: EmptyBox entries for one store, boxes 0, 1, 2 and 5 in a row, become "PC[xxxxxxxx]
     * boxes 0-2, 5 set by server: empty" with the first entry's time. A text line or another store
     * ends the run. The dropped-lines notice comes first, stamped with the current time.
     */
    private static void drain(List<Object> batch) {
        List<TextLine> out = new ArrayList<>(batch.size() + 1);
        int lost = dropped.getAndSet(0);
        if (lost > 0) {
            out.add(new TextLine(LocalTime.now(),
                    lost + " lines were dropped because the log writer fell behind"));
        }
        for (int i = 0; i < batch.size(); ) {
            if (batch.get(i) instanceof EmptyBox first) {
                // Collate consecutive empty boxes of the same store into a compact summary line.
                List<Integer> boxes = new ArrayList<>();
                while (i < batch.size() && batch.get(i) instanceof EmptyBox next && next.store().equals(first.store())) {
                    boxes.add(next.boxNumber());
                    i++;
                }
                String label = (boxes.size() == 1) ? "box " + boxes.get(0) : "boxes " + ranges(boxes);
                out.add(new TextLine(first.time(),
                        "PC[" + first.store() + "] " + label + " set by server: empty"));
            } else {
                out.add((TextLine) batch.get(i++));
            }
        }
        // Empty only when the batch held just STOP and nothing was dropped.
        if (out.isEmpty()) return;
        for (TextLine line : out) {
            // Every line reaches the standard log, even if file output has failed.
            LOGGER.info(line.line());
        }
        if (fileBroken) return;
        try {
            LocalDate today = LocalDate.now();
            // Opens a file when none is open or the day has changed since it was opened.
            if (writer == null || !today.equals(writerDate)) rotate(today);
            for (TextLine line : out) {
                writer.write('[' + line.time().format(LINE_TIME) + "] " + line.line());
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            // Any write error turns file output off for good instead of retrying on each batch.
            fileBroken = true;
            closeQuietly();
            LOGGER.warn("Could not write logs/pokemon/pokemon-MM-dd.log; pokemon sync lines will only appear in the standard log", e);
        }
    }

    private static boolean enabled() {
        return UserOptions.getMisc().isPokemonSyncLogging();
    }

    /**
     * Closes any open file, creates the directory when absent, and opens today's file for
     * appending with a header line carrying the ISO date.
     */
    private static void rotate(LocalDate today) throws IOException {
        closeQuietly();
        Path dir = FabricLoader.getInstance().getGameDir().resolve("logs").resolve("pokemon");
        Files.createDirectories(dir);
        Path file = dir.resolve("pokemon-" + today.format(FILE_DATE) + ".log");
        writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        writerDate = today;
        writer.write("---- log opened " + today + " ----");
        writer.newLine();
        writer.flush();
    }

    private static void closeQuietly() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException ignored) {
        } finally {
            writer = null;
            writerDate = null;
        }
    }

    /**
     * Needs a non-empty list. Example: [3, 4, 5, 8] gives "3-5, 8". The sentinel past the end
     * closes the last run. Duplicates are not merged: [2, 2] gives "2, 2".
     */
    private static String ranges(List<Integer> boxes) {
        StringBuilder sb = new StringBuilder();
        int start = boxes.get(0), prev = start;
        for (int i = 1; i <= boxes.size(); i++) {
            int current = (i < boxes.size()) ? boxes.get(i) : Integer.MIN_VALUE;
            if (current != prev + 1) {
                if (sb.length() > 0) sb.append(", ");
                sb.append((start == prev) ? String.valueOf(start) : start + "-" + prev);
                start = current;
            }
            prev = current;
        }
        return sb.toString();
    }

    /**
     * Example output: "species{form=Name, aspects=[a, b], uuid=1a2b3c4d}", with the aspects part
     * left out when filtering leaves nothing; null prints "empty".
     */
    private static String describe(Pokemon pokemon) {
        if (pokemon == null) return "empty";
        StringBuilder sb = new StringBuilder(id(pokemon.getSpecies()));
        sb.append("{form=").append(pokemon.getForm().getName());
        String aspects = filteredAspects(pokemon.getAspects());
        if (!aspects.isEmpty()) sb.append(", aspects=[").append(aspects).append(']');
        sb.append(", uuid=").append(shortId(pokemon.getUuid())).append('}');
        return sb.toString();
    }

    private static String filteredAspects(Set<String> aspects) {
        StringBuilder sb = new StringBuilder();
        // Output order follows the set's iteration order.
        for (String aspect : aspects) {
            if (LOW_VALUE_ASPECTS.contains(aspect) || aspect.startsWith("bucket")) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(aspect);
        }
        return sb.toString();
    }

    /**
     * Searches party stores by UUID first, then PC stores, and returns the first match; "unlinked"
     * means no known store holds it.
     */
    private static String where(Pokemon pokemon) {
        ClientStorageManager storage = CobblemonClient.INSTANCE.getStorage();
        for (Map.Entry<UUID, ClientParty> entry : storage.getPartyStores().entrySet()) {
            int slot = entry.getValue().getPosition(pokemon.getUuid());
            if (slot != -1) return partyLabel(entry.getValue()) + " slot " + slot;
        }
        for (Map.Entry<UUID, ClientPC> entry : storage.getPcStores().entrySet()) {
            PCPosition position = entry.getValue().getPosition(pokemon);
            if (position != null) {
                return "PC[" + shortId(entry.getKey()) + "] box " + position.getBox() + " slot " + position.getSlot();
            }
        }
        return "unlinked";
    }

    private static String partyLabel(ClientParty party) {
        // Identity comparison: only the client's own party prints as plain "Party", and any other
        // party is tagged with its short id.
        return (party == CobblemonClient.INSTANCE.getStorage().getParty()) ? "Party"
                : "Party[" + shortId(party.getUuid()) + "]";
    }

    private static String id(Species species) {
        class_2960 identifier = species.getResourceIdentifier();
        // When method_12836() returns "cobblemon" only method_12832() is printed; any other
        // identifier prints in full.
        return identifier.method_12836().equals("cobblemon") ? identifier.method_12832() : identifier.toString();
    }

    private static String shortId(UUID uuid) {
        // The first eight characters of the standard 36-character UUID string, i.e. its first hex
        // group; different UUIDs can share it.
        return uuid.toString().substring(0, 8);
    }
}
