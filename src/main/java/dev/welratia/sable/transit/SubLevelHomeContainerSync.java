package dev.welratia.sable.transit;

/**
 * The home-container sync mode (keeping a viewer's sub-levels in the container of the level they
 * came from). It is not part of this version, so it always reports off.
 */
public final class SubLevelHomeContainerSync {

    private SubLevelHomeContainerSync() {
    }

    public static boolean enabled() {
        return false;
    }
}
