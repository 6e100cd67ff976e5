/*
 * Elevator settings menu from a menukit layout. Each control sends an ElevatorEditPacket for the
 * current position, and fill sets the widgets from the latest ElevatorMenuPacket. Edits are not
 * written into the stored packet; the displayed state changes only when show delivers a new packet
 * from the server.
 */
package net.quarovo.apexintegration.modules.elevator;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.packets.elevator.ElevatorEditPacket;
import net.quarovo.apexintegration.packets.elevator.ElevatorMenuPacket;

@Environment(EnvType.CLIENT)
public final class ElevatorScreen extends MenuScreen {
    /**
     * List position is the wire value: "x" is 0, "z" is 2, the same index AXES.get reads back in
     * fill.
     */
    private static final List<String> AXES = List.of("x", "y", "z");
    /**
     * "south" is 0 through "east" is 3; a negative packet facing shows "any", and choosing "any"
     * sends indexOf's -1.
     */
    private static final List<String> FACINGS = List.of("south", "west", "north", "east");

    /**
     * Replaced by show; pos() reads it, so later edits target the newest packet's position.
     */
    private ElevatorMenuPacket packet;

    public ElevatorScreen(ElevatorMenuPacket packet) {
        super(class_2561.method_43471("elevator.title"), "elevator/elevator#elevator");
        this.packet = packet;
    }

    public class_2338 pos() {
        return packet.pos();
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("e-axis", OptionGroup.class).accent("x", 0xFF5050).accent("y", 0x5AEA5A).accent("z", 0x5A8CFF)
                .onChange(value -> ElevatorClient.edit(pos(), ElevatorEditPacket.Action.AXIS, AXES.indexOf(value)));
        ui.find("e-facing", OptionGroup.class)
                .onChange(value -> ElevatorClient.edit(pos(), ElevatorEditPacket.Action.FACING, FACINGS.indexOf(value)));
        ui.find("e-copy", Button.class)
                .onClick(c -> ElevatorClient.edit(pos(), ElevatorEditPacket.Action.LOOK_HELD, 0));
        ui.find("e-rotate", Button.class)
                .onClick(c -> ElevatorClient.edit(pos(), ElevatorEditPacket.Action.LOOK_ROTATE, 0));
        ui.find("e-reset", Button.class)
                .onClick(c -> ElevatorClient.edit(pos(), ElevatorEditPacket.Action.LOOK_RESET, 0));
        ui.find("e-done", Button.class).onClick(c -> method_25419());
        // Initial values come from the packet passed to the constructor or a later show.
        fill(ui);
    }

    void show(ElevatorMenuPacket packet) {
        this.packet = packet;
        // Before bind has run ui() is null; the stored packet is then used when bind calls fill.
        if (ui() != null) {
            fill(ui());
        }
    }

    private void fill(Ui ui) {
        ui.find("e-look", ItemView.class).stack(packet.look());
        // The look name shows, and rotate and reset are enabled, only while the elevator is
        // disguised.
        ui.find("e-look-name", Label.class).text(packet.lookName()).visible(packet.disguised());
        ui.find("e-axis", OptionGroup.class).value(AXES.get(packet.axis()));
        // An axis above 2 or a facing above 3 makes List.get throw.
        ui.find("e-facing", OptionGroup.class).value(packet.facing() < 0 ? "any" : FACINGS.get(packet.facing()));
        ui.find("e-rotate", Button.class).enabled(packet.disguised());
        ui.find("e-reset", Button.class).enabled(packet.disguised());
    }
}
