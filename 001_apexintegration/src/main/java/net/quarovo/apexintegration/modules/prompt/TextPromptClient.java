/*
 * Shows server-requested text prompts on the client and reports the outcome back. A
 * TextPromptPacket opens a TextInputDialog, either on the MenuScreen already showing or on a new
 * TextPromptScreen. Submitting sends a reply and marks the dialog busy until a
 * TextPromptResultPacket closes it or shows errors, or until a tick-driven timeout frees it. One
 * prompt at a time is tracked in current, which is read and written from execute, tick and dialog
 * callbacks.
 */
package net.quarovo.apexintegration.modules.prompt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.popup.TextInputDialog;
import net.quarovo.apexintegration.packets.prompt.TextPromptPacket;
import net.quarovo.apexintegration.packets.prompt.TextPromptReplyPacket;
import net.quarovo.apexintegration.packets.prompt.TextPromptResultPacket;

@Environment(EnvType.CLIENT)
public final class TextPromptClient {
    /** Release a stuck submit instead of blocking the form forever. */
    private static final long RESULT_TIMEOUT_MS = 10_000L;

    /**
     * The prompt awaiting an answer; callbacks compare against it, so a replaced or closed
     * prompt's dialog sends no further replies.
     */
    private static Prompt current;

    private TextPromptClient() {}

    public static void init() {
        TextPromptPacket.register();
        TextPromptReplyPacket.register();
        TextPromptResultPacket.register();

        // Cleared through execute, the same thread that runs the handlers queued by receive.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> current = null));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Prompt prompt = current;
            // A sentAt of 0 means no submit is waiting for a verdict.
            if (prompt == null || prompt.sentAt == 0) return;
            if (class_156.method_658() - prompt.sentAt >= RESULT_TIMEOUT_MS) {
                // No verdict arrived: free the form so the user can retry or cancel.
                prompt.sentAt = 0;
                prompt.dialog.busy(false);
            }
        });
    }

    public static void receive(class_8710 packet) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            switch (packet) {
                case TextPromptPacket open -> open(client, open);
                case TextPromptResultPacket result -> result(result);
                default -> {}
            }
        });
    }

    private static void open(class_310 client, TextPromptPacket packet) {
        // A stale prompt is closed before the new one is drawn.
        Prompt old = current;
        // current is nulled before the old dialog closes, so if closing fires its cancel callback,
        // the current != prompt guard skips that reply.
        current = null;
        if (old != null) old.dialog.close();

        // An open MenuScreen with a built Ui is reused as host; otherwise a blank TextPromptScreen
        // is pushed.
        MenuScreen host = client.field_1755 instanceof MenuScreen menu && menu.ui() != null ? menu : null;
        if (host == null) {
            host = new TextPromptScreen(packet.title());
            client.method_1507(host);
        }
        // The new screen may not have taken, or may lack a Ui; either way the server gets a cancel
        // reply for this id.
        if (client.field_1755 != host || host.ui() == null) {
            // Failing to draw still answers the server, as a cancel.
            new TextPromptReplyPacket(packet.id(), false, "").send();
            closeHost(client, host);
            return;
        }

        Prompt prompt = new Prompt(packet.id(), host);
        TextInputDialog.Options options = new TextInputDialog.Options(
                packet.title(), packet.hint(), packet.text(), packet.maxLength(), packet.minLength(),
                packet.lines(), packet.previewLines(), packet.previewWidth(),
                packet.emojis(), packet.colorCodes(), packet.help(), packet.confirm(),
                packet.requireChange(), null, true);

        prompt.dialog = TextInputDialog.open(host.popups(), options, text -> {
            if (current != prompt) return;
            new TextPromptReplyPacket(prompt.id, true, text).send();
            // Stamping sentAt arms the tick timeout, and busy locks the dialog until a verdict or
            // the timeout.
            prompt.sentAt = class_156.method_658();
            prompt.dialog.busy(true);
        }, () -> {
            if (current != prompt) return;
            // Cleared before replying, so a later result packet for this id is ignored.
            current = null;
            new TextPromptReplyPacket(prompt.id, false, "").send();
            closeHost(client, prompt.host);
        });

        if (prompt.dialog == null) {
            // The dialog refused to open.
            new TextPromptReplyPacket(prompt.id, false, "").send();
            closeHost(client, host);
            return;
        }
        // Set only once the dialog exists; until then callbacks see a different current and do
        // nothing.
        current = prompt;
    }

    private static void result(TextPromptResultPacket result) {
        Prompt prompt = current;
        if (prompt == null || prompt.id != result.id()) return;

        if (result.close()) {
            current = null;
            prompt.dialog.close();
            closeHost(class_310.method_1551(), prompt.host);
        } else {
            // A rejected submit disarms the timeout and unlocks the dialog to show the server's
            // errors.
            prompt.sentAt = 0;
            prompt.dialog.errors(result.errors()).busy(false);
        }
    }

    private static void closeHost(class_310 client, MenuScreen host) {
        // Only hosts this class created are closed; a borrowed MenuScreen stays open.
        if (!(host instanceof TextPromptScreen)) return;
        // The close is deferred and rechecked: if the screen changed or a popup, such as a newer
        // prompt reusing this host, is open, the host stays.
        client.method_18858(() -> {
            if (client.field_1755 == host && !host.popups().isOpen()) client.method_1507(null);
        });
    }

    private static final class Prompt {
        final int id;
        final MenuScreen host;
        TextInputDialog.Handle dialog;
        /**
         * Time the last submit was sent, or 0 when none awaits a result.
         */
        long sentAt;

        Prompt(int id, MenuScreen host) {
            this.id = id;
            this.host = host;
        }
    }
}
