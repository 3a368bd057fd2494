// Stand-in for Voidscape's ModBiomes (not the real class): Voidscape biome keys.
package tamaized.voidscape.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class ModBiomes {
	public final ResourceKey<Biome> THUNDER_FOREST = key("thunder_forest");
	public final ResourceKey<Biome> THUNDERSPIRES = key("thunderspires");

	private static ResourceKey<Biome> key(String id) {
		return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("voidscape", id));
	}
}
