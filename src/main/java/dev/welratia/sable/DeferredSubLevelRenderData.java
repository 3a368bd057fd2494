/*
 * Keeps a lock-guarded list of sub-levels whose render-data build failed, and retries each one on
 * a countdown once register has hooked the post client tick. retryLater queues an entry. tick
 * counts every entry down and rebuilds those that reach zero. It drops an entry on success, when
 * the sub-level is gone or removed, or after the last attempt.
 */
package dev.welratia.sable;

import dev.welratia.sable.transit.SubLevelPortalTransitClient;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Retries a failed Sable sub-level render-data build on later client ticks, giving up after
 * {@link #MAX_ATTEMPTS} failures.
 */
public final class DeferredSubLevelRenderData {

    /**
     * A delay of 2 means the first try runs on the second tick after queueing, because the
     * countdown is decremented before it is checked.
     */
    private static final int RETRY_DELAY_TICKS = 2;
    private static final int MAX_ATTEMPTS = 10;

    private static final List<Pending> PENDING = new ArrayList<>();

    private DeferredSubLevelRenderData() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> tick());
    }

    public static void retryLater(ClientSubLevel subLevel) {
        synchronized (PENDING) {
            PENDING.add(new Pending(new WeakReference<>(subLevel)));
        }
    }

    private static void tick() {
        // With no level loaded, countdowns pause and nothing is retried.
        if (Minecraft.getInstance().level == null) {
            return;
        }

        synchronized (PENDING) {
            Iterator<Pending> iterator = PENDING.iterator();
            while (iterator.hasNext()) {
                Pending pending = iterator.next();
                if (--pending.delay > 0) {
                    continue;
                }

                // The sub-level is held weakly so a queued entry does not keep a discarded
                // sub-level alive.
                ClientSubLevel subLevel = pending.subLevel.get();
                if (subLevel == null || subLevel.isRemoved()) {
                    iterator.remove();
                    continue;
                }

                try {
                    subLevel.updateRenderData();
                    iterator.remove();
                    // This runs only after a successful rebuild, once the entry has been removed.
                    SubLevelPortalTransitClient.onReplacementFinalized(subLevel);
                    ImmersivePortalsSablePatch.LOGGER.info(
                            ImmersivePortalsSablePatch.LOG_PREFIX + "deferred render-data build for sub-level {} succeeded.",
                            subLevel.getUniqueId()
                    );
                } catch (Throwable t) {
                    // A failure restarts the two-tick wait. The tenth failure drops the entry and
                    // logs the error with its cause.
                    pending.delay = RETRY_DELAY_TICKS;
                    pending.attempts++;
                    if (pending.attempts >= MAX_ATTEMPTS) {
                        iterator.remove();
                        ImmersivePortalsSablePatch.LOGGER.error(
                                ImmersivePortalsSablePatch.LOG_PREFIX + "render-data build for sub-level {} kept failing - giving up on it.",
                                subLevel.getUniqueId(),
                                t
                        );
                    }
                }
            }
        }
    }

    private static final class Pending {
        final WeakReference<ClientSubLevel> subLevel;
        int delay = RETRY_DELAY_TICKS;
        int attempts;

        Pending(WeakReference<ClientSubLevel> subLevel) {
            this.subLevel = subLevel;
        }
    }
}
