// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a living entity with a game profile,
// an inventory and its inventory menu. Head/chest/main-hand equipment lives in the inventory.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    /** Which skin layers show (cape, jacket, sleeves, trousers, hat), one bit each. */
    protected static final class_2940<Byte> field_7518 = class_2945.register(class_1657.class, "PLAYER_MODEL_PARTS");

    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    public final class_1723 field_7498;
    public class_1703 field_7512;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile) {
        super(class_1299.field_6097, world);
        this.gameProfile = gameProfile;
        method_5826(gameProfile.getId());
        method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        method_36456(yaw);
        this.field_7498 = new class_1723(inventory, false, this);
        this.field_7512 = field_7498;
    }

    @Override
    protected void defineData(class_2945 tracker) {
        super.defineData(tracker);
        tracker.define(field_7518, (byte) 0);
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.getName());
    }

    /** Player eyes sit at 1.62 when standing. */
    @Override
    public float method_5751() {
        return 1.62F;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> inventory.field_7548.get(3);
            case field_6174 -> inventory.field_7548.get(2);
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            default -> super.method_6118(slot);
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6169 -> inventory.field_7548.set(3, stack);
            case field_6174 -> inventory.field_7548.set(2, stack);
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            default -> super.method_5673(slot, stack);
        }
    }

    /** getOffHandStack. */
    public class_1799 method_6079() {
        return inventory.field_7544.get(0);
    }

    /** checkFallFlying: whether the chest item lets the player glide (the stand-in has no flight). */
    public boolean method_23668() {
        return method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
    }

    /** Shows a message to this player, in chat or (overlay) above the hotbar; only the local player has a screen. */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
