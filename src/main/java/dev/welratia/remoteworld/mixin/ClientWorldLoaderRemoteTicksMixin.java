/*
 * Throttles Immersive Portals' client-side ambient ticks for remote worlds. It reads the interval
 * from the config on each call and counts calls per dimension in a static map.
 */
package dev.welratia.remoteworld.mixin;

import dev.welratia.WelraTiaConfig;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "qouteall.imm_ptl.core.ClientWorldLoader", remap = false)
public abstract class ClientWorldLoaderRemoteTicksMixin {

    /**
     * The map is keyed by dimension, so each remote world keeps its own count, and each entry
     * starts at 0.
     */
    private static final Object2IntOpenHashMap<ResourceKey<Level>> micip$remoteTickCounters = new Object2IntOpenHashMap<>();

    // Runs each remote world's ambient ticks only every N-th call for it; N <= 0 turns them off entirely.
    @Inject(
            method = "tickRemoteWorldRandomTicksClient",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void micip$limitRemoteAmbientTicks(ClientLevel remoteWorld,
                                                      List<?> portals,
                                                      CallbackInfo ci) {
        int interval = WelraTiaConfig.remoteWorldAmbientTickInterval();
        // An interval of 1 runs every call and leaves the counter untouched.
        if (interval == 1) {
            return;
        }

        // addTo returns the count from before the increment. With an interval of 3, a world runs
        // on calls 1, 4 and 7 (old counts 0, 3 and 6), and the calls in between are cancelled.
        if (interval <= 0 || micip$remoteTickCounters.addTo(remoteWorld.dimension(), 1) % interval != 0) {
            ci.cancel();
        }
    }
}
