// Stand-in for FML's ModContainer (not the real class): a loaded mod's id and the configs it registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec configSpec) {
        configs.add(new ModConfig(type, configSpec, this, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }

    /** The stand-in host loads these (the real loader keeps them in its config tracker). */
    public List<ModConfig> configs() {
        return configs;
    }
}
