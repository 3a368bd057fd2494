// Stand-in for Twilight Forest's TFConfig (not the real class): resolved client config values.
package twilightforest.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public class TFConfig {
	private static final List<Holder<Biome>> VALID_AURORA_BIOMES = new ArrayList<>();

	public static List<Holder<Biome>> getValidAuroraBiomes(RegistryAccess access) {
		return VALID_AURORA_BIOMES;
	}
}
