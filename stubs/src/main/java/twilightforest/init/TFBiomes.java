// Stand-in for Twilight Forest's TFBiomes (not the real class): biome keys.
package twilightforest.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class TFBiomes {
	public static final ResourceKey<Biome> SPOOKY_FOREST =
			ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("twilightforest", "spooky_forest"));
}
