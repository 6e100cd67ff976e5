// Stand-in for Cobblemon's config: the few settings the mod reads, with setters so a run can change them.
package com.cobblemon.mod.common.config;

public final class CobblemonConfig {
    private boolean enableInFlightDismounting;
    private float shinyNoticeParticlesDistance = 24.0F;
    private float alphaScaleModifier = 1.0F;

    public boolean getEnableInFlightDismounting() {
        return enableInFlightDismounting;
    }

    public void setEnableInFlightDismounting(boolean enableInFlightDismounting) {
        this.enableInFlightDismounting = enableInFlightDismounting;
    }

    public float getShinyNoticeParticlesDistance() {
        return shinyNoticeParticlesDistance;
    }

    public void setShinyNoticeParticlesDistance(float shinyNoticeParticlesDistance) {
        this.shinyNoticeParticlesDistance = shinyNoticeParticlesDistance;
    }

    /** How much bigger an alpha Pokémon is drawn. */
    public float getAlphaScaleModifier() {
        return alphaScaleModifier;
    }

    public void setAlphaScaleModifier(float alphaScaleModifier) {
        this.alphaScaleModifier = alphaScaleModifier;
    }
}
