// Stand-in for FML's ModList (not the real class): null until the stand-in host has built it
// from the loading mod list, as in the game.
package net.neoforged.fml;

import net.neoforged.fml.loading.LoadingModList;

public final class ModList {
    private static ModList instance;

    private ModList() {}

    public static ModList get() {
        return instance;
    }

    /** Called by the host once mod loading starts (and by tests to reset it: null). */
    public static void setLoaded(boolean loaded) {
        instance = loaded ? new ModList() : null;
    }

    public boolean isLoaded(String modId) {
        return LoadingModList.get().getModFileById(modId) != null;
    }
}
