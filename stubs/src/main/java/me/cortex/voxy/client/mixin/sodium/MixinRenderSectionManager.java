// Stand-in for Voxy's MixinRenderSectionManager (not the real class): feeds Sodium's built/removed sections into the ChunkBoundRenderer.
package me.cortex.voxy.client.mixin.sodium;

import me.cortex.voxy.client.core.IGetVoxyRenderSystem;
import me.cortex.voxy.client.core.VoxyRenderSystem;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.data.BuiltSectionInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderSectionManager.class, remap = false)
public class MixinRenderSectionManager {
    @Unique
    private static VoxyRenderSystem voxy$system() {
        return Minecraft.getInstance().levelRenderer instanceof IGetVoxyRenderSystem holder ? holder.getVoxyRenderSystem() : null;
    }

    @Redirect(method = "updateSectionInfo", at = @At(value = "INVOKE", target = "Lnet/caffeinemc/mods/sodium/client/render/chunk/RenderSection;setInfo(Lnet/caffeinemc/mods/sodium/client/render/chunk/data/BuiltSectionInfo;)Z"))
    private boolean voxy$updateOnUpload(RenderSection instance, BuiltSectionInfo info) {
        boolean wasBuilt = instance.getFlags() != 0;
        if (!instance.setInfo(info)) {
            return false;
        }
        if (wasBuilt == (instance.getFlags() != 0)) {
            return true;
        }
        VoxyRenderSystem system = voxy$system();
        if (system == null) {
            return true;
        }
        long pos = SectionPos.asLong(instance.getChunkX(), instance.getChunkY(), instance.getChunkZ());
        if (wasBuilt) {
            system.chunkBoundRenderer.removeSection(pos);
        } else {
            system.chunkBoundRenderer.addSection(pos);
        }
        return true;
    }

    @Inject(method = "onSectionRemoved", at = @At("HEAD"))
    private void voxy$clearBoundOnSectionRemoved(int x, int y, int z, CallbackInfo ci) {
        VoxyRenderSystem system = voxy$system();
        if (system != null) {
            system.chunkBoundRenderer.removeSectionImmediate(SectionPos.asLong(x, y, z));
        }
    }
}
