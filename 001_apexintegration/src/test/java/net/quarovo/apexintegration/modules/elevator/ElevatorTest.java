/*
 * Drives the elevator settings menu: a payload opens it for one block, synthetic clicks on its
 * option groups and buttons send edit packets, and later payloads either refresh the open menu or
 * are ignored. Each edit packet must carry the menu's block position, and the Done button closes
 * the screen.
 */
package net.quarovo.apexintegration.modules.elevator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;

import org.junit.jupiter.api.Test;

/** Job O1: the elevator settings menu. */
class ElevatorTest {
    /**
     * Common start of every expected edit line: the packet carries the block at 10, 64, -5 from
     * the opening payload.
     */
    private static final String EDIT = "sent apexintegration:elevator_edit ElevatorEditPacket[pos=BlockPos{x=10, y=64, z=-5}, ";

    @Test
    void o1MenuShowsTheBlockAndSendsEachEditForItsPosition() {
        class_310 client = GameRun.start();
        GameRun.console("join play.lumora.example");
        // Axis 1 and facing -1 show as "y" and "any". The final bool false hides the look name and
        // disables the rotate button.
        GameRun.console("recv apexintegration:elevator_menu bool:true pos:10,64,-5 varint:1 varint:-1 item:minecraft:chest "
                + "text:Chest bool:false");
        ElevatorScreen screen = assertInstanceOf(ElevatorScreen.class, client.field_1755);
        OptionGroup axis = screen.ui().find("e-axis", OptionGroup.class);
        OptionGroup facing = screen.ui().find("e-facing", OptionGroup.class);
        assertEquals("y", axis.value());
        assertEquals("any", facing.value());
        assertFalse(screen.ui().find("e-look-name", Label.class).visible);
        assertFalse(screen.ui().find("e-rotate", Button.class).enabled);

        GameRun.lines();
        // Three pixels in from the group's left edge hits its first option, which the packet sends
        // as value 0.
        click(screen, axis, 3);
        assertEquals(EDIT + "action=AXIS, value=0]", GameRun.line("sent apexintegration:elevator_edit"));
        click(screen, facing, 3);
        assertEquals(EDIT + "action=FACING, value=0]", GameRun.line("sent apexintegration:elevator_edit"));
        // A negative offset clicks the button's centre.
        click(screen, screen.ui().find("e-copy", Button.class), -1);
        assertEquals(EDIT + "action=LOOK_HELD, value=0]", GameRun.line("sent apexintegration:elevator_edit"));

        // The server's answer for this block refreshes the open menu; one for another block that does not ask to
        // open is ignored.
        GameRun.console("recv apexintegration:elevator_menu bool:false pos:10,64,-5 varint:2 varint:3 item:minecraft:chest "
                + "text:Chest bool:true");
        assertSame(screen, client.field_1755);
        assertEquals("z", axis.value());
        assertEquals("east", facing.value());
        assertTrue(screen.ui().find("e-look-name", Label.class).visible);
        Button rotate = screen.ui().find("e-rotate", Button.class);
        assertTrue(rotate.enabled);
        // Another block with the open flag false: the screen and its values stay as they were.
        GameRun.console("recv apexintegration:elevator_menu bool:false pos:0,0,0 varint:0 varint:0 item:empty text:\"\" bool:false");
        assertSame(screen, client.field_1755);
        assertEquals("z", axis.value());
        GameRun.lines();
        click(screen, rotate, -1);
        assertEquals(EDIT + "action=LOOK_ROTATE, value=0]", GameRun.line("sent apexintegration:elevator_edit"));
        click(screen, screen.ui().find("e-done", Button.class), -1);
        assertNull(client.field_1755);
    }

    /** A click at the widget's centre, or that many pixels in from its left edge. */
    private static void click(MenuScreen screen, Widget widget, int fromLeft) {
        // A negative fromLeft picks the centre: for x 20 and w 40 that is 40. Either way, canvas
        // coordinates are turned into GUI coordinates before the screen sees them.
        double x = screen.canvas().toGuiX(fromLeft < 0 ? widget.x + widget.w / 2.0 : widget.x + fromLeft);
        double y = screen.canvas().toGuiY(widget.y + widget.h / 2.0);
        // Press then release at the same point, which is how a full click reaches the widget.
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }
}
