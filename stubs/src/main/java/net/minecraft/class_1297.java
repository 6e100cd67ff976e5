// Stand-in for Minecraft's Entity (intermediary class_1297): id, UUID, world, position, rotation, tracked
// data, riding links and a name. No physics; tick does nothing beyond remembering the age.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private final class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID field_6021 = UUID.randomUUID();
    protected final class_2945 field_6011;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private boolean removed;
    private boolean sneaking;
    private int age;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_6011 = new class_2945(this);
        defineData(field_6011);
    }

    /** Where an entity class adds its tracked keys with their starting values. */
    protected void defineData(class_2945 tracker) {
    }

    public class_1937 method_37908() {
        return world;
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return field_6021;
    }

    public void method_5826(UUID uuid) {
        this.field_6021 = uuid;
    }

    public class_2945 method_5841() {
        return field_6011;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31478() {
        return (int) Math.floor(y);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The yaw at a point between ticks; there is no movement between ticks here. */
    public float method_5705(float tickDelta) {
        return yaw;
    }

    public float method_17681() {
        return type.method_17685();
    }

    public float method_17682() {
        return type.method_17686();
    }

    /** Eye height: 85% of the height, as for most entities. */
    public float method_5751() {
        return method_17682() * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** The unit vector the entity looks along, from pitch and yaw in degrees. */
    public class_243 method_5828(float tickDelta) {
        double pitchRad = pitch * Math.PI / 180.0;
        double yawRad = -yaw * Math.PI / 180.0;
        double cosPitch = Math.cos(pitchRad);
        return new class_243(Math.sin(yawRad) * cosPitch, -Math.sin(pitchRad), Math.cos(yawRad) * cosPitch);
    }

    /**
     * Casts a ray from the eyes along the look vector. The stand-in world has no terrain, so the ray
     * always ends in a miss at its full length.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 end = method_33571().method_1019(method_5828(tickDelta).method_1021(maxDistance));
        return class_3965.missedAt(end);
    }

    public class_9066 method_56072() {
        return new class_9066(method_17681(), method_17682());
    }

    /** Where a passenger sits: on top of this entity. */
    public class_243 method_52538(class_1297 passenger) {
        return method_19538().method_1031(0.0, method_17682(), 0.0);
    }

    public class_2561 method_5477() {
        return type.method_5897();
    }

    public class_2561 method_5476() {
        return method_5477();
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_21751() {
        return sneaking;
    }

    /** Invisibility comes from effects and server flags, which the stand-in never sets. */
    public boolean method_5767() {
        return false;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    /** Null for a plain entity: nothing steers it. */
    public class_1297 method_5642() {
        return null;
    }

    public boolean method_5804(class_1297 entity) {
        if (entity == this || entity == null) return false;
        method_5848();
        this.vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void method_5773() {
        age++;
    }

    public void method_31472() {
        removed = true;
        method_5848();
        for (class_1297 passenger : List.copyOf(passengers)) {
            passenger.method_5848();
        }
        if (world instanceof class_638 clientWorld) {
            clientWorld.removeEntity(this);
        }
    }

    public boolean method_31481() {
        return removed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    /** Moves a passenger to a spot; vehicles hand this to their passenger-positioning code. */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }
}
