// Stand-in for FML's ModFileInfo (not the real class): a mod file and the mods it holds.
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModFileInfo {
    private final List<IModInfo> mods;

    public ModFileInfo(List<IModInfo> mods) {
        this.mods = mods;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
