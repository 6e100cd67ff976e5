/*
 * Tests CosmeticState's rules for cosmetic menus, item types, slot contents and the first-person
 * and elytra swaps, and then the nameplate payloads kept by NameplateManager. HAT and CAPE are
 * items read from JSON whose custom data carries the cosmetic type. HAT also carries an offset and
 * sits under PublicBukkitValues, while CAPE carries its type at the top level. Most tests set
 * CosmeticState's static fields directly and then call its methods. s1 clears the preview and
 * hover slots it sets, but the held-item and chest fields are left as the tests set them. The
 * nameplate test ends by joining again, so the session is left joined as start() set it up.
 */
package net.quarovo.apexintegration.modules.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticSlot;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticType;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;
import net.quarovo.apexintegration.modules.nameplates.models.Nameplate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs S1-S7: the cosmetic state the container, tooltip, packet-listener, game-mode and renderer mixins hand on to
 * (the stand-in does not apply mixins), and the nameplate payloads.
 */
class CosmeticsTest {
    /**
     * The type and an offset of 4 sit inside PublicBukkitValues, which is the nested form.
     */
    private static final class_1799 HAT = stack("{\"id\":\"minecraft:turtle_helmet\",\"components\":{\"minecraft:custom_data\":"
            + "\"{PublicBukkitValues:{\\\"cosmeticsec:type\\\":\\\"HEADWEAR\\\",\\\"cosmeticsec:offset\\\":\\\"4\\\"}}\"}}");
    /**
     * The type sits directly in the custom data, without the PublicBukkitValues layer or an
     * offset.
     */
    private static final class_1799 CAPE = stack("{\"id\":\"minecraft:leather_chestplate\",\"components\":{\"minecraft:custom_data\":"
            + "\"{\\\"cosmeticsec:type\\\":\\\"BODYWEAR\\\"}\"}}");

    @BeforeAll
    static void start() {
        GameRun.start();
        GameRun.console("join play.lumora.example");
    }

    private static class_1799 stack(String json) {
        // The text is parsed with Gson, and then the item is read from the resulting JSON tree.
        return class_1799.fromJson(JsonParser.parseString(json));
    }

    @Test
    void s1CosmeticMenusShowThePreviewWithPreviewOverHoverOverWorn() {
        // The titles are matched by their text: two count as cosmetic menus and "Chest" does not.
        assertTrue(CosmeticState.isCosmeticMenu("\ue230 Hats"));
        assertTrue(CosmeticState.isCosmeticMenu("PET BUNDLES"));
        assertFalse(CosmeticState.isCosmeticMenu("Chest"));
        assertTrue(CosmeticState.shouldShowCosmeticPreview());
        // The worn item is the fallback, hover beats it, and preview beats hover, which is checked
        // in that order below.
        CosmeticState.hatSlot.setOriginal(new CosmeticSlot(new class_1799(class_1802.field_8162)));
        CosmeticState.hatSlot.hover = new CosmeticSlot(HAT);
        assertSame(HAT, CosmeticState.hatSlot.getContents().item);
        CosmeticState.hatSlot.preview = new CosmeticSlot(new class_1799(class_1802.field_8090));
        assertEquals(class_1802.field_8090, CosmeticState.hatSlot.getContents().item.method_7909());
        assertEquals(4, CosmeticState.getOffset(HAT));
        // Cleared so that getContents falls back to the worn item for any later use.
        CosmeticState.hatSlot.preview = null;
        CosmeticState.hatSlot.hover = null;
    }

    @Test
    void s2s4TypedItemsAreCosmeticsAndBundlesHoldThem() {
        assertEquals(CosmeticType.HEADWEAR, CosmeticState.getType(HAT));
        assertNull(CosmeticState.getType(new class_1799(class_1802.field_8106)));
        // A type name that CosmeticType does not hold gives null, like an item with no type.
        assertNull(CosmeticState.getType(stack("{\"id\":\"minecraft:chest\",\"components\":{\"minecraft:custom_data\":"
                + "\"{\\\"cosmeticsec:type\\\":\\\"SHOES\\\"}\"}}")));
        class_1799 bundle = stack("{\"id\":\"minecraft:chest\",\"components\":{\"minecraft:bundle_contents\":["
                + "{\"id\":\"minecraft:turtle_helmet\",\"components\":{\"minecraft:custom_data\":\"{\\\"cosmeticsec:type\\\":\\\"HEADWEAR\\\"}\"}},"
                + "\"minecraft:book\"]}}");
        // Every bundle entry is returned, including the book without a type, so the size is 2 and
        // not 1.
        List<class_1799> inside = CosmeticState.getCosmetics(bundle);
        assertEquals(2, inside.size());
        assertEquals(CosmeticType.HEADWEAR, CosmeticState.getType(inside.get(0)));
        // A cosmetic that is not a bundle comes back as a one-item list of itself.
        assertEquals(List.of(HAT), CosmeticState.getCosmetics(HAT));
    }

    @Test
    void s3s5RealOffhandShowsInFirstPersonUnlessTheServerShowsTheCosmetic() {
        class_1799 held = new class_1799(class_1802.field_8547);
        class_1799 real = new class_1799(class_1802.field_8288);
        CosmeticState.heldItemSlot.setOriginal(new CosmeticSlot(held));
        CosmeticState.realOffhandItem = real;
        // While the server hides the held cosmetic, first person shows the real offhand in place
        // of the held cosmetic, and any other item passes through.
        GameRun.console("recv apexintegration:held_cosmetic bool:false");
        assertSame(real, CosmeticState.firstPersonOffhand(held));
        class_1799 other = new class_1799(class_1802.field_8529);
        assertSame(other, CosmeticState.firstPersonOffhand(other));
        GameRun.console("recv apexintegration:held_cosmetic bool:true");
        // Once the server shows the cosmetic, the cosmetic itself is drawn.
        assertSame(held, CosmeticState.firstPersonOffhand(held));
    }

    @Test
    void s6ElytraCountsBehindBodywear() {
        CosmeticState.realChestItem = new class_1799(class_1802.field_8833);
        // With this real chest item, bodywear is swapped for it in the elytra check, and
        // non-bodywear such as HAT is returned unchanged.
        assertSame(CosmeticState.realChestItem, CosmeticState.bypassBodywearForElytraCheck(CAPE));
        assertSame(HAT, CosmeticState.bypassBodywearForElytraCheck(HAT));
        CosmeticState.realChestItem = new class_1799(class_1802.field_22028);
        // With a different real chest item, the cape is returned as is.
        assertSame(CAPE, CosmeticState.bypassBodywearForElytraCheck(CAPE));
    }

    @Test
    void s7NameplatePayloadsKeepOnePlatePerEntity() {
        // Two entries are sent. Entity 7 has offset 2.5 and two lines, the second of which is
        // "Champion" with height 12 and a hidden background. Entity 9 has one line.
        GameRun.console("recv apexintegration:nameplates_init count:2 varint:7 float:2.5 count:2 text:{\"text\":\"Ash\"} varint:0 "
                + "bool:false text:Champion varint:12 bool:true varint:9 float:0 count:1 text:Misty varint:0 bool:false");
        Nameplate ash = NameplateManager.get(7).orElseThrow();
        assertEquals(2.5f, ash.verticalOffset());
        assertEquals("Champion", ash.lines().get(1).text().getString());
        assertEquals(12, ash.lines().get(1).height());
        assertTrue(ash.lines().get(1).hideBackground());
        // An update replaces entity 9's lines, and entity 7 is left as it was.
        GameRun.console("recv apexintegration:nameplates_update count:1 varint:9 float:0 count:1 text:Brock varint:0 bool:false");
        assertEquals("Brock", NameplateManager.get(9).orElseThrow().lines().get(0).text().getString());
        // Removal is by entity id, so only 7 goes.
        GameRun.console("recv apexintegration:nameplates_remove count:1 varint:7");
        assertTrue(NameplateManager.get(7).isEmpty());
        assertTrue(NameplateManager.get(9).isPresent());
        // A new init replaces everything; leaving the server forgets all plates.
        GameRun.console("recv apexintegration:nameplates_init count:1 varint:3 float:0 count:0");
        assertTrue(NameplateManager.get(9).isEmpty());
        GameRun.console("leave");
        assertTrue(NameplateManager.get(3).isEmpty());
        // Joining again restores the joined state that start() set up, since this class fixes no
        // test order.
        GameRun.console("join play.lumora.example");
    }
}
