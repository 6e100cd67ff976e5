// Stand-in for Minecraft's InGameHud (intermediary class_329): the HUD drawn over the world: boss bars at the top,
// the scoreboard sidebar on the right and the chat at the bottom left. Nothing is drawn while the HUD is hidden.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Only boss bars, the scoreboard sidebar and chat are drawn here, while Minecraft's HUD also draws
 * the hotbar, crosshair, health and hunger bars and other overlays.
 */
public class class_329 {
    private static final class_9022 RED_SCORE = number -> class_2561.method_43470(Integer.toString(number))
            .method_27692(class_124.field_1061);

    private final class_310 client;
    private final class_338 chatHud;
    private final class_337 bossBarHud = new class_337();
    private int ticks;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    /** getChatHud. */
    public class_338 method_1743() {
        return chatHud;
    }

    /** getBossBarHud. */
    public class_337 method_1740() {
        return bossBarHud;
    }

    /** getTicks. */
    public int method_1738() {
        return ticks;
    }

    /** tick. */
    public void method_1754() {
        ticks++;
    }

    /** render. */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) return;
        bossBarHud.method_1796(context);
        if (client.field_1687 != null) {
            class_266 objective = client.field_1687.method_8428().method_1189(class_8646.field_45157);
            if (objective != null) method_1757(context, objective);
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 100);
        chatHud.method_1805(context, ticks, 0, 0, client.field_1755 instanceof class_408);
        context.method_51448().method_22909();
    }

    /** renderScoreboardSidebar: the objective's title over its 15 best scores, right-aligned on the screen. */
    private void method_1757(class_332 context, class_266 objective) {
        class_327 font = client.field_1772;
        List<class_9011> entries = new ArrayList<>();
        for (class_9011 entry : objective.method_1117().method_1184(objective)) {
            if (!entry.method_55385()) entries.add(entry);
        }
        entries.sort(Comparator.comparingInt(class_9011::comp_2128).reversed().thenComparing(class_9011::comp_2127));
        if (entries.size() > 15) entries = entries.subList(0, 15);
        class_9022 format = objective.method_55380(RED_SCORE);
        class_2561 title = objective.method_1114();
        int width = font.method_27525(title);
        List<class_2561> names = new ArrayList<>();
        List<class_2561> scores = new ArrayList<>();
        for (class_9011 entry : entries) {
            class_2561 name = entry.method_55387();
            class_2561 score = entry.method_55386(format);
            names.add(name);
            scores.add(score);
            width = Math.max(width, font.method_27525(name) + 12 + font.method_27525(score));
        }
        int height = entries.size() * font.field_2000;
        int bottom = context.method_51443() / 2 + height / 3;
        int right = context.method_51421() - 3;
        int left = right - width - 4;
        int top = bottom - height;
        context.method_25294(left, top - font.field_2000 - 1, right, top - 1, 0x66000000);
        context.method_25294(left, top - 1, right, bottom, 0x4C000000);
        context.method_27535(font, title, left + 2 + (width - font.method_27525(title)) / 2, top - font.field_2000, 0xFFFFFF);
        for (int i = 0; i < entries.size(); i++) {
            int y = top + i * font.field_2000;
            context.method_27535(font, names.get(i), left + 2, y, 0xFFFFFF);
            context.method_27535(font, scores.get(i), right - 2 - font.method_27525(scores.get(i)), y, 0xFFFFFF);
        }
    }
}
