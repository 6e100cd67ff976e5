// Stand-in for Cobblemon's PokemonOnShoulderRenderer: draws the Pokémon a player carries on each shoulder. Each
// render builds a fresh model state per shoulder Pokémon, as the real layer does; the drawing itself is a no-op.
package com.cobblemon.mod.common.client.render.layer;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class PokemonOnShoulderRenderer {
    private final List<ShoulderData> shoulders = new ArrayList<>();

    /** The Pokémon carried on the shoulders; render draws these. */
    public List<ShoulderData> getShoulders() {
        return shoulders;
    }

    public void render(class_4587 poseStack, class_4597 buffers, int packedLight, class_1657 player, float limbSwing,
                       float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch,
                       boolean leftShoulder) {
        for (ShoulderData shoulderData : shoulders) {
            if (shoulderData.isLeft() != leftShoulder) continue;
            FloatingState state = new FloatingState();
            state.setCurrentAspects(shoulderData.getAspects());
            state.updatePartialTicks(partialTicks);
        }
    }

    /** One shoulder Pokémon: its UUID, side and aspects. */
    public static final class ShoulderData {
        private final UUID uuid;
        private final boolean left;
        private final Set<String> aspects;

        public ShoulderData(UUID uuid, boolean left, Set<String> aspects) {
            this.uuid = uuid;
            this.left = left;
            this.aspects = Set.copyOf(aspects);
        }

        public UUID getUuid() {
            return uuid;
        }

        public boolean isLeft() {
            return left;
        }

        public Set<String> getAspects() {
            return aspects;
        }
    }
}
