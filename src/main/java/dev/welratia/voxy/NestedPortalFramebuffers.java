package dev.welratia.voxy;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.render.SecondaryFrameBuffer;

/**
 * Per-recursion-layer framebuffers for nested portals in Immersive Portals' compatibility renderer.
 *
 * <p>Layers up to 1 keep the buffer already in use; deeper layers each get their own
 * {@link SecondaryFrameBuffer}, so a nested portal does not draw into an outer portal's buffer. The
 * buffers being swapped out are kept on a stack and restored in LIFO order.
 */
public final class NestedPortalFramebuffers {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String LOG_PREFIX = "[Make it Compatible: Immersive Portals / Voxy x Immersive Portals] ";

    /** Layer buffers unused for this long are destroyed. */
    private static final long EVICT_AFTER_NANOS = 10_000_000_000L;

    /**
     * lastUsedNanos is refreshed on each acquire; sweep evicts after EVICT_AFTER_NANOS, i.e. 10 s.
     */
    private static final class Slot {
        final SecondaryFrameBuffer buffer = new SecondaryFrameBuffer();
        long lastUsedNanos;
    }

    /**
     * Keyed by recursion layer, so all portals at the same depth share one buffer, reused across
     * frames until evicted.
     */
    private static final Map<Integer, Slot> BY_LAYER = new HashMap<>();

    /** The buffers swapped out by {@link #enterLayer}, restored by {@link #exitLayer}. */
    private static final Deque<SecondaryFrameBuffer> SWAP_STACK = new ArrayDeque<>();

    /** Whether the first nested framebuffer use has been logged. */
    private static boolean loggedFirstNested = false;

    private NestedPortalFramebuffers() {
    }

    /**
     * Starts a top-level portal pass: clears any entries left on the swap stack, returning the bottom one
     * (or {@code null} when the stack was empty), and destroys unused layer buffers.
     */
    public static SecondaryFrameBuffer beginTopLevelPass() {
        SecondaryFrameBuffer strandedOwn = null;
        if (!SWAP_STACK.isEmpty()) {
            // push adds at the head, so the last entry is the buffer pushed first, the one in use
            // before the outermost layer; the others are discarded.
            strandedOwn = SWAP_STACK.peekLast();
            SWAP_STACK.clear();
        }
        sweep();
        return strandedOwn;
    }

    /**
     * Enters a recursion layer: remembers {@code current} for {@link #exitLayer} and returns the buffer to
     * render this layer into.
     */
    public static SecondaryFrameBuffer enterLayer(final int layer, final SecondaryFrameBuffer current) {
        // Layers up to 1 keep the current buffer; deeper layers get their own.
        SWAP_STACK.push(current);
        // current is pushed for every layer, also 0 and 1, so each enterLayer must be matched by
        // exactly one exitLayer.
        return layer <= 1 ? current : acquire(layer);
    }

    /** The buffer to restore on leaving a layer, or {@code null} when nothing was entered. */
    public static SecondaryFrameBuffer exitLayer() {
        // An unmatched exit returns null instead of throwing.
        return SWAP_STACK.isEmpty() ? null : SWAP_STACK.pop();
    }

    private static SecondaryFrameBuffer acquire(final int layer) {
        final Slot slot = BY_LAYER.computeIfAbsent(layer, k -> new Slot());
        slot.lastUsedNanos = System.nanoTime();
        // prepare runs on every acquire, also when the slot is reused.
        slot.buffer.prepare();

        if (!loggedFirstNested) {
            loggedFirstNested = true;
            LOGGER.info(LOG_PREFIX + "rendering nested portals in framebuffer mode "
                    + "(a portal seen through another portal; first hit at recursion layer {}) - "
                    + "the compatibility renderer now recurses.", layer);
        }
        return slot.buffer;
    }

    /** Destroys and evicts layer buffers unused for {@link #EVICT_AFTER_NANOS}. */
    private static void sweep() {
        if (BY_LAYER.isEmpty()) return;
        final long now = System.nanoTime();
        final Iterator<Slot> it = BY_LAYER.values().iterator();
        while (it.hasNext()) {
            final Slot slot = it.next();
            // Comparing the difference keeps this correct if nanoTime wraps.
            if (now - slot.lastUsedNanos < EVICT_AFTER_NANOS) continue;
            // A buffer whose fb is still null has nothing to destroy; the slot is removed either
            // way.
            if (slot.buffer.fb != null) slot.buffer.fb.destroyBuffers();
            // Removing through the iterator avoids a ConcurrentModificationException while
            // iterating the map.
            it.remove();
        }
    }
}
