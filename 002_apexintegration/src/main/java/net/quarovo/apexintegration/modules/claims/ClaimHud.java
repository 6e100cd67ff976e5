/*
 * render draws centered text lines below the screen middle. It returns early when outlines or the
 * HUD are off in UserOptions, there is no player, field_1842 is set, field_1755 is non-null, no
 * claim config exists or no tool is held. One else-if chain picks a single state, in priority
 * order: an active Gizmo drag, a pending resize, the tool preview, a hovered handle, a looked-at
 * claim, then the claim tool's remaining blocks. If none applies, nothing is drawn.
 */
package net.quarovo.apexintegration.modules.claims;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_9779;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.claims.ClaimToolPacket;

// The claim HUD: the lines beneath the crosshair. Only one state is described at a time —
// either what you are looking at, or what holding the tool will do.
@Environment(EnvType.CLIENT)
public final class ClaimHud {
    /**
     * These colors carry full alpha in the top byte. Claim colors from ClaimRenderer.color are
     * forced opaque by ORing in 0xFF000000 where they are used.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFB8B8B8;
    private static final int GOOD = 0xFF7CF59A;
    private static final int BAD = 0xFFFF6B6B;

    private ClaimHud() {}

    static void render(class_332 graphics, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (!UserOptions.getClaims().showOutlines()
                || !UserOptions.getClaims().hud()
                || mc.field_1724 == null
                || mc.field_1690.field_1842 || mc.field_1755 != null) {
            return;
        }
        if (ClientClaims.config() == null || !ClientClaims.holdingAnyTool(mc.field_1724)) return;

        List<Line> lines = new ArrayList<>();
        ClaimToolPacket tool = ClientClaims.tool();
        ClaimView looked = Gizmo.focus();
        Box preview = ClaimRenderer.toolPreview();

        // During a drag the live box from Gizmo supplies the size. Its line turns BAD whenever
        // Gizmo.previewValid fails.
        if (Gizmo.dragging()) {
            ClaimView claim = Gizmo.dragView();
            Box live = Gizmo.dragBox();
            lines.add(new Line(claim.label(), ClaimRenderer.color(claim) | 0xFF000000));
            lines.add(new Line(size(live), Gizmo.previewValid() ? WHITE : BAD));
            // Cost and budget lines apply only to top-level claims, those with an empty parent.
            if (claim.data.parent().isEmpty()) {
                int cost = Gizmo.cost();
                // Only positive costs get an explicit plus sign; negatives already carry a minus.
                // Example: 250 shows +250 and -1200 shows -1,200.
                class_5250 change = cost == 0
                        ? class_2561.method_43471("claims.apexintegration.hud.no_change")
                        : class_2561.method_43469("claims.apexintegration.hud.change", (cost > 0 ? "+" : "") + number(cost));
                // A negative budget skips the remainder. Otherwise the remainder is shown, naming
                // the owner when the claim isn't the player's own; budget 1000 with cost 250 shows
                // 750. With bypass on and another player's claim, a no-limit note is appended
                // instead.
                if (claim.data.budget() >= 0) {
                    change.method_10852(claim.data.own()
                            ? class_2561.method_43469("claims.apexintegration.hud.left_after", number(claim.data.budget() - cost))
                            : class_2561.method_43469("claims.apexintegration.hud.left_after_for",
                            number(claim.data.budget() - cost), claim.data.owner()));
                } else if (ClientClaims.bypass() && !claim.data.own()) {
                    change.method_10852(class_2561.method_43471("claims.apexintegration.hud.no_limit"));
                }
                lines.add(new Line(change, Gizmo.previewValid() ? GOOD : BAD));
                if (live.area() < Gizmo.minSize()) {
                    lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.too_small",
                            number(Gizmo.minSize())), BAD));
                }
            }
            lines.add(new Line(class_2561.method_43471("claims.apexintegration.hud.release"), GRAY));
        } else if (Gizmo.pending()) {
            lines.add(new Line(class_2561.method_43471("claims.apexintegration.hud.resizing"), GRAY));
        } else if (preview != null && tool != null) {
            // Staking a claim or subclaim, or resizing: the tool's own verdict.
            int color = ClaimRenderer.toolPreviewValid() ? GOOD : BAD;
            // Resizing is tested before subclaim, so resizing a subclaim still shows the resized
            // message.
            lines.add(new Line(class_2561.method_43469(
                    tool.resizing() ? "claims.apexintegration.hud.resized_claim"
                            : tool.subclaim() ? "claims.apexintegration.hud.new_subclaim"
                            : "claims.apexintegration.hud.new_claim",
                    size(preview)), color));
            // Only a new top-level claim shows cost and remainder, with cost equal to the
            // preview's area. Example: remaining 500 with an area of 100 shows 100 and 400 left.
            if (!tool.subclaim() && !tool.resizing()) {
                lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.cost", number(preview.area()))
                        .method_10852(class_2561.method_43469("claims.apexintegration.hud.left_after",
                                number(tool.remaining() - preview.area()))), color));
            }
        } else if (Gizmo.hovered() != null) {
            // The per-step cost is only shown for top-level, non-3D claims.
            Gizmo.Handle handle = Gizmo.hovered();
            lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.drag",
                    class_2561.method_43471(handle.part())), 0xFFFFE14D));
            if (looked != null && looked.data.parent().isEmpty() && !looked.box.is3d()) {
                Box box = looked.box;
                // Worked example for a box 10 wide and 20 long: a handle with both sides nonzero
                // gives 10 + 20 + 1 = 31, an x-side handle gives the length 20, and a z-side
                // handle gives the width 10.
                int step = handle.xSide() != 0 && handle.zSide() != 0
                        ? box.width() + box.length() + 1
                        : handle.xSide() != 0 ? box.length() : box.width();
                // The bypass note replaces the cost only when the budget is negative and the claim
                // belongs to someone else. Any budget of zero or more shows the step cost together
                // with that budget.
                if (looked.data.budget() < 0 && ClientClaims.bypass() && !looked.data.own()) {
                    lines.add(new Line(class_2561.method_43471("claims.apexintegration.hud.bypass_no_cost"),
                            GRAY));
                } else if (looked.data.budget() >= 0) {
                    lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.step_cost_left",
                            number(step), number(looked.data.budget())), GRAY));
                } else {
                    lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.step_cost",
                            number(step)), GRAY));
                }
            }
        } else if (looked != null) {
            lines.add(new Line(looked.label(), ClaimRenderer.color(looked) | 0xFF000000));
            lines.add(new Line(size(looked.box), GRAY));
            if (ClientClaims.bypass() && !looked.data.own()) {
                lines.add(new Line(class_2561.method_43471("claims.apexintegration.hud.bypass_editing"), 0xFFFFE14D));
            }
        } else if (tool != null && ClientClaims.holdingClaimTool(mc.field_1724)) {
            lines.add(new Line(class_2561.method_43469("claims.apexintegration.hud.blocks_left",
                    number(tool.remaining())), GRAY));
        } else {
            return;
        }

        int x = graphics.method_51421() / 2;
        // Just below the crosshair.
        int y = graphics.method_51443() / 2 + 14;
        for (Line line : lines) {
            graphics.method_27534(mc.field_1772, line.text(), x, y, line.color());
            // Each line advances by the font's field_2000 plus a two-pixel gap.
            y += mc.field_1772.field_2000 + 2;
        }
    }

    /**
     * 3D boxes add height to the text. Only the area goes through number(); the dimensions are
     * passed as plain ints.
     */
    private static class_2561 size(Box box) {
        return box.is3d()
                ? class_2561.method_43469("claims.apexintegration.hud.size_3d",
                box.width(), box.length(), box.height(), number(box.area()))
                : class_2561.method_43469("claims.apexintegration.hud.size",
                box.width(), box.length(), number(box.area()));
    }

    private static String number(int value) {
        // %,d groups digits using the default locale's separator, so 12345 becomes 12,345 under an
        // English locale.
        return String.format("%,d", value);
    }

    private record Line(class_2561 text, int color) {}
}
