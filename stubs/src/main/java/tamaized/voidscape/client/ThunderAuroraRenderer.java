// Stand-in for Voidscape's ThunderAuroraRenderer (not the real class): ramps and draws the Thunderlands aurora.
package tamaized.voidscape.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import tamaized.voidscape.registry.ModBiomes;

public class ThunderAuroraRenderer {
	private ModBiomes biomes;
	private int aurora, lastAurora;
	/** Amplitude of the last drawn aurora (the real class hands it to the aurora shader). */
	private float drawnAmplitude;

	private void setup(IEventBus bus) {
		bus.addListener(ClientTickEvent.Post.class, event -> {
			Minecraft mc = Minecraft.getInstance();
			if (mc.isPaused())
				return;
			lastAurora = aurora;
			if (mc.level != null && mc.cameraEntity != null) {
				Holder<Biome> biome = mc.level.getBiome(mc.cameraEntity.blockPosition());
				aurora = Mth.clamp(aurora + (biome.is(biomes.THUNDER_FOREST) || biome.is(biomes.THUNDERSPIRES) ? 1 : -1), 0, 60);
			} else {
				aurora = 0;
			}
		});
		bus.addListener(RenderLevelStageEvent.class, event -> {
			if (Minecraft.getInstance().level == null)
				return;
			if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER && (aurora > 0 || lastAurora > 0)) {
				drawnAmplitude = Mth.lerp(event.getPartialTick().getGameTimeDeltaTicks(), lastAurora, aurora);
			}
		});
	}
}
