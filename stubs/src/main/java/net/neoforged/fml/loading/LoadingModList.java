// Stand-in for FML's LoadingModList (not the real class): the mods the stand-in host loads,
// from the system property welratia.mods, a comma-separated list of id or id@version.
package net.neoforged.fml.loading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

public final class LoadingModList {
    private static LoadingModList instance;

    private final Map<String, ModFileInfo> files = new LinkedHashMap<>();

    private LoadingModList(String spec) {
        for (String entry : spec.split(",")) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) continue;
            int at = trimmed.indexOf('@');
            String id = at < 0 ? trimmed : trimmed.substring(0, at);
            String version = at < 0 ? "1.0.0" : trimmed.substring(at + 1);
            // A repeated id replaces the earlier entry, whereas FML rejects duplicate mod ids.
            files.put(id, new ModFileInfo(List.of(new ModInfo(id, version))));
        }
    }

    public static synchronized LoadingModList get() {
        if (instance == null) instance = new LoadingModList(System.getProperty("welratia.mods", ""));
        return instance;
    }

    public ModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }
}
