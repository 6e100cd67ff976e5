/*
 * Holds shared text styles and single-character icon texts for chat channels, the client logo and
 * tooltips. The two styles share the same formatting and differ only in font: SERVER_ICONS_STYLE
 * points at minecraft:default, CLIENT_ICONS_STYLE at apexintegration:icons. Each icon is a
 * one-character literal with one of these styles applied, so it shows correctly only if that font
 * defines the glyph.
 */
package net.quarovo.apexintegration.utils;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;

public class FontUtils {
    public static final class_2960 DEFAULT_FONT = class_2960.method_60655("minecraft", "default");
    public static final class_2960 CLIENT_FONT = class_2960.method_60655("apexintegration", "icons");
    public static final class_2583 SERVER_ICONS_STYLE = class_2583.field_24360.method_10977(class_124.field_1068).method_27704(DEFAULT_FONT);
    public static final class_2583 CLIENT_ICONS_STYLE = class_2583.field_24360.method_10977(class_124.field_1068).method_27704(CLIENT_FONT);
    /**
     * These icon fields are static but not final, so a reassignment anywhere changes the icon for
     * every later user.
     */
    public static class_2561 ICON_MIDDLE_CLICK = class_2561.method_43470("\ue007").method_27696(CLIENT_ICONS_STYLE);
    public static class_2561 ICON_LOGO =  class_2561.method_43470("\ue008").method_27696(CLIENT_ICONS_STYLE);

    public static class_2561 CHAT_CHANNEL_GLOBAL = class_2561.method_43470("\ue006").method_27696(CLIENT_ICONS_STYLE);
    public static class_2561 CHAT_CHANNEL_LOCAL = class_2561.method_43470("\ue002").method_27696(CLIENT_ICONS_STYLE);
    public static class_2561 CHAT_CHANNEL_PARTY = class_2561.method_43470("\ue003").method_27696(CLIENT_ICONS_STYLE);
    public static class_2561 CHAT_CHANNEL_GUILD = class_2561.method_43470("\ue005").method_27696(CLIENT_ICONS_STYLE);
    public static class_2561 CHAT_CHANNEL_TEAM = class_2561.method_43470("\ue004").method_27696(CLIENT_ICONS_STYLE);

    /**
     * Tooltip icons use the default font, unlike the chat and logo icons above, so their glyphs
     * must be present in minecraft:default.
     */
    public static class_2561 TOOLTIP_HAT = class_2561.method_43470("\ue203").method_27696(SERVER_ICONS_STYLE);
    public static class_2561 TOOLTIP_BODY = class_2561.method_43470("\ue200").method_27696(SERVER_ICONS_STYLE);
    public static class_2561 TOOLTIP_HELD = class_2561.method_43470("\ue202").method_27696(SERVER_ICONS_STYLE);
    public static class_2561 TOOLTIP_BALLOON = class_2561.method_43470("\ue1ff").method_27696(SERVER_ICONS_STYLE);

}
