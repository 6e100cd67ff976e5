package net.quarovo.apexintegration.modules.menukit;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;

/**
 * Drives menus the way a developer does: a batch of DevDriver lines written to run/driver/commands.txt (the tests
 * run with -Dmenukit.driver=run/driver), ticked until the driver writes done.txt.
 */
public final class MenuDriver {
    static final Path FOLDER = GameRun.GAME_DIR.resolve("driver");

    private MenuDriver() {}

    public static void drive(String... lines) {
        try {
            Files.createDirectories(FOLDER);
            Files.deleteIfExists(FOLDER.resolve("done.txt"));
            Files.write(FOLDER.resolve("commands.txt"), java.util.List.of(lines));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < 400 && !Files.exists(FOLDER.resolve("done.txt")); i++) GameRun.tick(1);
        if (!Files.exists(FOLDER.resolve("done.txt"))) throw new AssertionError("the driver did not finish " + java.util.List.of(lines));
    }

    /** The open screen, which must be a menu. */
    public static MenuScreen menu() {
        return assertInstanceOf(MenuScreen.class, class_310.method_1551().field_1755);
    }

    /** A widget of the open menu or its page, by id. */
    public static <W extends Widget> W widget(String id, Class<W> type) {
        W found = Ui.search(menu().ui().root(), id, type);
        assertNotNull(found, "no " + type.getSimpleName() + " #" + id);
        return found;
    }

    /** The text a label or status line shows. */
    public static String shown(Widget widget) {
        try {
            Field text = widget.getClass().getDeclaredField("text");
            text.setAccessible(true);
            Object value = text.get(widget);
            return value == null ? "" : ((class_2561) value).getString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the screen, one character at a time. */
    public static void type(MenuScreen screen, String text) {
        text.chars().forEach(c -> screen.method_25400((char) c, 0));
    }

    /** A press and release at the widget's centre. */
    public static void click(MenuScreen screen, Widget widget) {
        double x = screen.canvas().toGuiX(widget.x + widget.w / 2.0);
        double y = screen.canvas().toGuiY(widget.y + widget.h / 2.0);
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }
}
