// Stand-in for Better Simple Clouds's InCloudImmersionPatch (not the real class): spawns in-cloud motes at its render stage while enveloped.
package dev.bettersimpleclouds.immersion;

import dev.bettersimpleclouds.core.BetterSimpleCloudsConfig;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class InCloudImmersionPatch {
    private final CloudEnvelopment envelopment;
    private int motesDrawn;

    public InCloudImmersionPatch(CloudEnvelopment envelopment) {
        this.envelopment = envelopment;
    }

    public void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || !BetterSimpleCloudsConfig.inCloudEnabled())
            return;
        float amount = this.envelopment.envelopment(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        this.motesDrawn = Math.round(amount * 64.0F);
    }
}
