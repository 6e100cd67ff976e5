/*
 * Builds four static render types through class_1921.method_24049, each with its own name and
 * buffer size 1536. The two fills share format class_290.field_1576 and mode field_27382, and the
 * two line types share field_29337 and field_27377. Each XRAY variant copies its partner except
 * that method_23604 gets field_21346 in place of field_21348, and LINES_XRAY also has a narrower
 * line width.
 */
package net.quarovo.apexintegration.modules.claims;

import java.util.OptionalDouble;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4668;

public final class ClaimRenderTypes {
    /**
     * The fills pass true as the sixth argument where both line types pass false; every type ends
     * with method_23617(false).
     */
    public static final class_1921 FILL = class_1921.method_24049(
            "apexintegration_claim_fill",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            1536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29442)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21348)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    /**
     * Differs from FILL only in the method_23604 argument, so any other change to FILL has to be
     * copied here to keep the pair matched.
     */
    public static final class_1921 FILL_XRAY = class_1921.method_24049(
            "apexintegration_claim_fill_xray",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            1536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29442)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21346)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    /**
     * Line width comes from a class_4677 of 3.0, and method_23607 adds field_22241, a state
     * neither fill sets.
     */
    public static final class_1921 LINES = class_1921.method_24049(
            "apexintegration_claim_lines",
            class_290.field_29337,
            class_293.class_5596.field_27377,
            1536,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29433)
                    .method_23609(new class_4668.class_4677(OptionalDouble.of(3.0)))
                    .method_23607(class_4668.field_22241)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21348)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    /**
     * Width 2.0 instead of the 3.0 in LINES, plus the same method_23604 swap as FILL_XRAY.
     */
    public static final class_1921 LINES_XRAY = class_1921.method_24049(
            "apexintegration_claim_lines_xray",
            class_290.field_29337,
            class_293.class_5596.field_27377,
            1536,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29433)
                    .method_23609(new class_4668.class_4677(OptionalDouble.of(2.0)))
                    .method_23607(class_4668.field_22241)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21346)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    /**
     * The private constructor prevents instances; only the static fields are used.
     */
    private ClaimRenderTypes() {}
}
