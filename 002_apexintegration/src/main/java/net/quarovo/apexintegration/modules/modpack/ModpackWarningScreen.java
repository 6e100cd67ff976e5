/*
 * Displays a modpack warning sent by the server, with its title, its text, a Close button and an
 * optional web link. When the screen is removed it reports back to ModpackWarningClient. A close
 * through method_25419 marks the warning seen. Any other removal hands the packet back so it can
 * be queued again. The link is passed on to be opened only when its scheme is http or https.
 */
package net.quarovo.apexintegration.modules.modpack;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.packets.modpack.ModpackWarningPacket;

/**
 * The server modpack warning, shown once shortly after the world has loaded.
 */
@Environment(EnvType.CLIENT)
public final class ModpackWarningScreen extends MenuScreen {
    private final ModpackWarningPacket packet;
    /**
     * Set only by method_25419, so onRemoved can tell a player's close from this screen being
     * replaced by another one.
     */
    private boolean closed = false;

    public ModpackWarningScreen(ModpackWarningPacket packet) {
        super(packet.title(), "shared/dialogs#modpack-warning");
        this.packet = packet;
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("warning-title", Label.class).text(this.packet.title());
        ui.find("warning-text", Label.class).text(this.packet.text());
        ui.find("warning-close", Button.class).onClick(click -> method_25419());

        Button link = ui.find("warning-link", Button.class);
        // The early return also skips attaching a click handler, so the hidden button has no
        // action.
        if (this.packet.link().isEmpty()) {
            // no link: hide the link button and repaint the footer for the Close button alone
            link.visible(false);
            ui.find("warning-footer", WidgetGroup.class).paint =
                    Painters.parse("footer(8,70)", ui.theme());
            return;
        }

        link.onClick(click -> {
            try {
                // URI.create throws IllegalArgumentException on malformed text, and the catch
                // below logs it instead of letting it escape the click handler.
                URI uri = URI.create(this.packet.link());
                String scheme = uri.getScheme();
                // Case is ignored, so HTTPS passes. A bare path such as docs/page has no scheme
                // and is refused, and so is an ftp URI.
                if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                    ServerIntegrationMod.getLogger().error(
                            "[NORTHWIND] Modpack warning link is not a web link: {}", this.packet.link());
                    return;
                }
                class_156.method_668().method_673(uri);
            } catch (Throwable e) {
                ServerIntegrationMod.getLogger().error(
                        "[NORTHWIND] Failed to open the modpack warning link: {}", this.packet.link(), e);
            }
        });
    }

    @Override
    public void method_25419() {
        // Set before calling super, so the flag is already true if removal happens inside that
        // call.
        this.closed = true;
        super.method_25419();
    }

    /**
     * An interrupted warning must return to the queue, so a later menu cannot clear it permanently.
     */
    @Override
    protected void onRemoved() {
        if (this.closed) {
            ModpackWarningClient.closed();
        } else {
            // ModpackWarningClient.interrupted re-queues the packet only while it is unseen and
            // nothing else is pending, so the tick handler can open it again later.
            ModpackWarningClient.interrupted(this.packet);
        }
    }
}
