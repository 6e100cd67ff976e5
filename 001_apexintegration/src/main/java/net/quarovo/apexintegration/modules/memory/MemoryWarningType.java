/*
 * Lists low-memory warnings, each with a translation key for its message and a guide link chosen
 * from the detected launcher. Both switches name every constant and have no default, so a new
 * constant needs a case in each.
 */
package net.quarovo.apexintegration.modules.memory;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;

public enum MemoryWarningType {
    XMX_LOW("apexintegration.memory_warning.warning");

    private final String langKey;

    MemoryWarningType(String langKey) {
        this.langKey = langKey;
    }

    public String getGuideLink() {
        return switch (this) {
            case XMX_LOW -> {
                String link = "https://www.server.example/wiki/cobblemon/info/installation-guide/%launcher%/#ram-allocation";
                // The path segment is the LauncherType constant's name in lower case, so UNKNOWN
                // compares as "unknown".
                String launcher = LauncherDetector.INSTANCE.getLauncherType().name().toLowerCase();
                // Unknown launchers fall back to the Modrinth guide.
                yield link.replace("%launcher%", launcher.equalsIgnoreCase("unknown") ? "modrinth" : launcher);
            }
        };
    }

    public class_2561 getMessage(long xmxMb) {
        return switch (this) {
            // Fills two arguments: the current heap value in one colour and the recommended 4096
            // in another.
            case XMX_LOW -> class_2561.method_43469(langKey,
                    highlight(xmxMb, class_124.field_1054),
                    highlight(MemoryChecker.RECOMMENDED_XMX_MB, class_124.field_1061));
        };
    }

    private static class_2561 highlight(long value, class_124 color) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(color);
    }
}
