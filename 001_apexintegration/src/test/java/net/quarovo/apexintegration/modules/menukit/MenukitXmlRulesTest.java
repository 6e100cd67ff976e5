/*
 * Writes menukit XML files, each with a deliberate authoring mistake, into a dev source folder
 * before the game starts. It then builds each layout through WidgetFactory and compares the
 * reported messages exactly, file, line and column included. The menukit.devSource property points
 * at GAME_DIR/devsrc, and the start hook writes every FILES entry under MENUKIT, so the factory
 * reads these files. errors() turns each MenuXmlException into its display string in a fixed
 * 640x360 environment, and build() changes only the width to test the when and unless size
 * conditions.
 */
package net.quarovo.apexintegration.modules.menukit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.xml.Conditions;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The layout rules the validator (B8), hot reload (B7) and the error banner (B9) report on, each broken once in a
 * dev source file the way a menu author would get it wrong.
 */
class MenukitXmlRulesTest {
    /**
     * Root inside the dev source folder. FILES keys are relative to it and appear in messages as
     * apexintegration:menukit/...
     */
    private static final Path MENUKIT = GameRun.GAME_DIR.resolve("devsrc/assets/apexintegration/menukit");
    /**
     * Every file holds a mistake except sizes.xml and the 'b' layout of two.xml, which build
     * without errors. The asserted column numbers depend on this exact text, so editing a value
     * shifts them.
     */
    private static final Map<String, String> FILES = Map.of(
            "layouts/rules/attrs.xml", "<menukit><layout><label colur=\"$text\" width=\"wide\"/></layout></menukit>",
            "layouts/rules/templates.xml", """
                    <menukit><template name="caption" params="text"><label text="{{text}}"/></template>
                    <layout><column><use template="caption"/><use template="caption" text="a" size="2"/></column></layout>
                    </menukit>""",
            "layouts/rules/roots.xml", "<menukit><layout><label/><label/></layout></menukit>",
            "layouts/rules/ids.xml", "<menukit><layout><column><label id=\"x\"/>\n<spacer id=\"x\"/></column></layout></menukit>",
            "layouts/rules/cycle-a.xml", "<menukit><import file=\"rules/cycle-b\"/><layout><spacer/></layout></menukit>",
            "layouts/rules/cycle-b.xml", "<menukit><import file=\"rules/cycle-a\"/></menukit>",
            "layouts/rules/two.xml", "<menukit><layout id=\"a\"><spacer/></layout><layout id=\"b\"><spacer/></layout></menukit>",
            "layouts/rules/sizes.xml", """
                    <menukit><layout><column><label id="wide" when="w >= 600"/><label id="narrow" unless="w >= 600"/>
                    </column></layout></menukit>""",
            "themes/loop-a.xml", "<theme extends=\"loop-b\"/>",
            "themes/loop-b.xml", "<theme extends=\"loop-a\"/>");

    @BeforeAll
    static void start() {
        // Set before GameRun.start, so the dev source path is already in place while the game
        // starts.
        System.setProperty("menukit.devSource", GameRun.GAME_DIR.resolve("devsrc").toAbsolutePath().toString());
        // The hook writes every FILES entry, creating missing parent folders first, before start
        // returns.
        GameRun.start(dir -> {
            for (Map.Entry<String, String> file : FILES.entrySet()) {
                Path path = MENUKIT.resolve(file.getKey());
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
        });
    }

    @Test
    void authoringMistakesAreReportedWhereTheyAre() {
        // Both attribute errors point at 1:18, where <label> begins: '<menukit>' takes 9 columns
        // and '<layout>' 8, so 9 + 8 + 1 = 18. The misspelling gets a suggestion, and the bad
        // width lists the accepted forms.
        assertEquals(List.of(
                "apexintegration:menukit/layouts/rules/attrs.xml:1:18: Unknown attribute 'colur' on <label>. Did you mean 'colour'?",
                "apexintegration:menukit/layouts/rules/attrs.xml:1:18: Bad width=\"wide\" on <label>: "
                        + "expected a number, fit, fill, fill(60), grow or grow(2)"), errors("rules/attrs", null));
        List<String> templates = errors("rules/templates", null);
        assertTrue(templates.contains("apexintegration:menukit/layouts/rules/templates.xml:2:17: "
                + "Template 'caption' needs the parameter 'text'"), templates.toString());
        assertTrue(templates.contains("apexintegration:menukit/layouts/rules/templates.xml:2:42: "
                + "'size' is not a parameter of template 'caption'."), templates.toString());
        // 1:10 is the <layout> tag, just after the 9 columns of '<menukit>'.
        assertEquals(List.of("apexintegration:menukit/layouts/rules/roots.xml:1:10: "
                + "A <layout> holds exactly one root widget; this one has 2"), errors("rules/roots", null));
        // The second element is the one reported, at 2:1 after the newline. The first is named at
        // 1:26, after 9 + 8 + 8 columns of tags.
        assertEquals(List.of("apexintegration:menukit/layouts/rules/ids.xml:2:1: Duplicate id 'x': <label> at "
                + "apexintegration:menukit/layouts/rules/ids.xml:1:26 has it too"), errors("rules/ids", null));
        // Building cycle-a imports cycle-b, and cycle-b's import back to cycle-a is the one
        // reported, at cycle-b's import tag (1:10).
        assertEquals(List.of("apexintegration:menukit/layouts/rules/cycle-b.xml:1:10: "
                + "Import cycle: 'rules/cycle-a' is already being imported"), errors("rules/cycle-a", null));
        // Naming a file that holds several layouts without '#' is an error at 1:1, and
        // 'rules/two#b' picks one and builds with no errors.
        assertEquals(List.of("apexintegration:menukit/layouts/rules/two.xml:1:1: "
                + "This file holds 2 layouts; name one as < file>#<layout id>"), errors("rules/two", null));
        assertEquals(List.of(), errors("rules/two#b", null));
        // The loop is found while 'loop-a' is resolved, but it is reported in loop-b.xml, whose
        // extends closes the loop.
        assertEquals(List.of("apexintegration:menukit/themes/loop-b.xml:1:1: Theme 'loop-b' extends itself through 'loop-a'"),
                errors("rules/two#a", "loop-a"));
    }

    @Test
    void sizeConditionsKeepOrDropElements() {
        // 640 passes w >= 600 and 500 does not, so each Ui keeps exactly one of the two labels.
        Ui wide = build(640), narrow = build(500);
        assertNotNull(wide.lookup("wide", net.quarovo.apexintegration.modules.menukit.core.Widget.class));
        assertNull(wide.lookup("narrow", net.quarovo.apexintegration.modules.menukit.core.Widget.class));
        assertNotNull(narrow.lookup("narrow", net.quarovo.apexintegration.modules.menukit.core.Widget.class));
        assertNull(narrow.lookup("wide", net.quarovo.apexintegration.modules.menukit.core.Widget.class));
    }

    private static List<String> errors(String layout, String theme) {
        // Errors come back as a list on the build result instead of being thrown, so one build can
        // report several.
        return WidgetFactory.build(layout, theme, new Conditions.Env(640, 360, false, null), null, null)
                .errors().stream().map(MenuXmlException::display).toList();
    }

    private static Ui build(int width) {
        // Only the width differs from errors(); the height and other Env values stay the same.
        return WidgetFactory.build("rules/sizes", null, new Conditions.Env(width, 360, false, null), null, null).ui();
    }
}
