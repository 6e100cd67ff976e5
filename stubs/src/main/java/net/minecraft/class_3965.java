// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): a ray result at a block position,
// either a real hit or a miss at the ray's end.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final boolean missed;

    public class_3965(class_243 pos, class_2338 blockPos, boolean missed) {
        super(pos);
        this.blockPos = blockPos;
        this.missed = missed;
    }

    /** A miss that ended at pos (the real factory also takes the side, which nothing here reads). */
    public static class_3965 missedAt(class_243 pos) {
        return new class_3965(pos, new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351),
                (int) Math.floor(pos.field_1350)), true);
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }

    public class_2338 method_17777() {
        return blockPos;
    }
}
