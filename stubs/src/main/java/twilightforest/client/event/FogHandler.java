// Stand-in for Twilight Forest's FogHandler (not the real class): eases the Twilight Forest fog planes.
package twilightforest.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import twilightforest.init.TFBiomes;

public class FogHandler {
	private static boolean chunkLoaded = false;
	private static float far = 0.0F;
	private static float near = 0.0F;

	protected static void renderFog(ViewportEvent.RenderFog event) {
		if (event.getType() != FogType.NONE || !(Minecraft.getInstance().cameraEntity instanceof LocalPlayer player)
				|| !(player.level() instanceof ClientLevel level)) {
			return;
		}
		boolean spooky = level.getBiome(player.blockPosition()).is(TFBiomes.SPOOKY_FOREST);
		float targetFar = spooky ? event.getFarPlaneDistance() * 0.5F : event.getFarPlaneDistance();
		float targetNear = spooky ? 0.0F : event.getNearPlaneDistance();
		if (!chunkLoaded) {
			chunkLoaded = level.isLoaded(player.blockPosition());
			far = targetFar;
			near = targetNear;
			return;
		}
		far = Mth.lerp(0.003F, far, targetFar);
		near = Mth.lerp(0.003F * (near < targetNear ? 0.5F : 2.0F), near, targetNear);
		event.setFarPlaneDistance(far);
		event.setNearPlaneDistance(near);
	}

	protected static void unloadFog(LevelEvent.Unload event) {
		chunkLoaded = false;
	}
}
