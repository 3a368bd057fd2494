// Stand-in for Twilight Forest's ClientGameEvents (not the real class): draws the aurora from the aurora counters.
package twilightforest.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public class ClientGameEvents {
	private int aurora = 0;
	private int lastAurora = 0;
	/** Alpha of the last drawn aurora (the real class hands it to the aurora shader). */
	private float auroraAlpha;

	private void renderAurora(RenderLevelStageEvent event) {
		if (Minecraft.getInstance().level == null) return;
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER && (aurora > 0 || lastAurora > 0)) {
			auroraAlpha = Mth.lerp(event.getPartialTick().getGameTimeDeltaTicks(), lastAurora, aurora) / 60F * 0.5F;
		}
	}
}
