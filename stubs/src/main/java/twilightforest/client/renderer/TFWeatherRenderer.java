// Stand-in for Twilight Forest's TFWeatherRenderer (not the real class): progression weather near locked biomes and protected boxes.
package twilightforest.client.renderer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

public class TFWeatherRenderer {
	private static List<?> boxData;
	/** Biomes the player's progression has not unlocked yet. */
	private static final Set<ResourceKey<Biome>> lockedBiomes = new HashSet<>();
	/** Camera block of the last protection-haze draw (the real class draws sparkles there). */
	private static Vec3 lastStructureCamera;

	private static void renderLockedStructure(int ticks, float partialTicks, LightTexture lightmap, Vec3 camera) {
		if (boxData == null || boxData.isEmpty()) return;
		lastStructureCamera = new Vec3(Mth.floor(camera.x), Mth.floor(camera.y), Mth.floor(camera.z));
	}

	private static boolean isNearLockedBiome(Level level, Entity viewEntity) {
		final int range = 15;
		int px = Mth.floor(viewEntity.getX());
		int pz = Mth.floor(viewEntity.getZ());
		for (int z = pz - range; z <= pz + range; ++z) {
			for (int x = px - range; x <= px + range; ++x) {
				Holder<Biome> biome = level.getBiome(new BlockPos(x, 0, z));
				if (lockedBiomes.stream().anyMatch(biome::is)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setProtectedBoxes(List<?> protectedBoxes) {
		boxData = protectedBoxes;
	}
}
