package dev.welratia.core;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Base mixin config plugin that applies a package's mixins only when every required mod is on
 * the loading mod list. Mixin plugins run before {@code ModList} exists, so the check reads
 * {@link LoadingModList}.
 */
public abstract class RequiredModsMixinPlugin implements IMixinConfigPlugin {
    protected static final Logger LOGGER = LogUtils.getLogger();

    private final String patchName;
    private final String[] modIds;

    protected RequiredModsMixinPlugin(String patchName, String... modIds) {
        this.patchName = patchName;
        this.modIds = modIds;
    }

    /** True iff every mod id is on the loading mod list. */
    protected static boolean allPresent(String... ids) {
        final LoadingModList mods = LoadingModList.get();
        if (mods == null) return false;
        for (String id : ids) {
            if (mods.getModFileById(id) == null) return false;
        }
        return true;
    }

    @Override
    public void onLoad(String mixinPackage) {
        LOGGER.info("[Make it Compatible] mixins for '{}' -> {}", patchName,
                allPresent(modIds) ? "ACTIVE" : "dormant (needs " + String.join(", ", modIds) + ")");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return allPresent(modIds);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
