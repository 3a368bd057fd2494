package dev.welratia.sable.render;

import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayDeque;
import java.util.Deque;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Passes the projection in effect to the render internals.
 *
 * <p>Two values per projection: the mapped <em>pose</em> of the sub-level and the <em>portal</em>
 * it crosses. Both are only handed out for the sub-level on top of the stack.</p>
 */
public final class SubLevelStraddleState {

    /**
     * The sub-level is compared by identity when the stack is read.
     */
    private record Projection(ClientSubLevel subLevel, Pose3dc mappedPose, Portal portal) {
    }

    /**
     * Projections in effect; the innermost is on top.
     */
    private static final Deque<Projection> STACK = new ArrayDeque<>();

    private SubLevelStraddleState() {
    }

    /**
     * Installs a projection. Every call must be matched by {@link #pop()}.
     *
     * @param subLevel   The sub-level being drawn.
     * @param mappedPose The mapped pose.
     * @param portal     The portal it crosses.
     */
    public static void push(final ClientSubLevel subLevel, final Pose3dc mappedPose, final Portal portal) {
        STACK.push(new Projection(subLevel, mappedPose, portal));
    }

    /**
     * Reverts {@link #push}.
     */
    public static void pop() {
        // Throws NoSuchElementException on an empty stack, so an unmatched pop fails.
        STACK.pop();
    }

    /**
     * The mapped pose for a sub-level, if it is the one being projected right now.
     *
     * @param subLevel The sub-level whose render data is being assembled
     * @return its mapped pose, or {@code null}
     */
    public static Pose3dc mappedPoseFor(final ClientSubLevel subLevel) {
        if (STACK.isEmpty()) {
            return null;
        }
        final Projection projection = STACK.peek();
        // Only the top entry is consulted, so while a nested projection is on top, the outer
        // sub-level gets null.
        return projection.subLevel() == subLevel ? projection.mappedPose() : null;
    }

    /**
     * The portal a sub-level is crossing, if it is the one being projected right now.
     *
     * @param subLevel The sub-level whose render data is being assembled
     * @return the portal it spans, or {@code null} when it is not being projected
     */
    public static Portal projectionPortalFor(final ClientSubLevel subLevel) {
        if (STACK.isEmpty()) {
            return null;
        }
        final Projection projection = STACK.peek();
        return projection.subLevel() == subLevel ? projection.portal() : null;
    }

    /**
     * Whether any projection is in effect.
     *
     * @return {@code true} while a projection is live
     */
    public static boolean isProjecting() {
        return !STACK.isEmpty();
    }

    // ------------------------------------------------------------------
    // Override clip planes. A stack, so a nested override restores the outer one when popped.
    // ------------------------------------------------------------------

    /**
     * Clip planes, innermost on top. Empty when no override is in effect.
     */
    private static final Deque<double[]> CLIP_OVERRIDES = new ArrayDeque<>();

    /**
     * @param equation Plane equation to clip to.
     */
    public static void pushClipOverride(final double[] equation) {
        // ArrayDeque rejects null, so a null equation throws; the array is held by reference, not
        // copied.
        CLIP_OVERRIDES.push(equation);
    }

    public static void popClipOverride() {
        // Throws on an empty stack; every pushClipOverride needs exactly one matching pop.
        CLIP_OVERRIDES.pop();
    }

    /**
     * @return the plane to clip to, or {@code null} when the draw is unclipped
     */
    public static double[] clipOverride() {
        // peek returns null on an empty stack, which callers read as unclipped.
        return CLIP_OVERRIDES.peek();
    }
}
