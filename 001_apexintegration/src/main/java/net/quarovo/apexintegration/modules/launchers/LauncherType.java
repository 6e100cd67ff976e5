package net.quarovo.apexintegration.modules.launchers;

/**
 * The launchers the mod can recognise. The lower-cased constant name is the launcher's segment in
 * the wiki's installation-guide links.
 */
public enum LauncherType {
    UNKNOWN("Unknown"),
    CURSEFORGE("CurseForge"),
    MODRINTH("Modrinth");

    private final String name;

    LauncherType(String name) {
        this.name = name;
    }

    /** The display name, also sent to the server in the environment report. */
    public String getName() {
        return name;
    }
}
