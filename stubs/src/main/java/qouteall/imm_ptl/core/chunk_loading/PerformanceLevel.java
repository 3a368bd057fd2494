// Stand-in for Immersive Portals' PerformanceLevel (not the real class): client performance tiers and their portal ranges.
package qouteall.imm_ptl.core.chunk_loading;

public enum PerformanceLevel {
    good, medium, bad;

    public static int getVisiblePortalRangeChunks(PerformanceLevel level) {
        return switch (level) {
            case good -> 8;
            case medium -> 4;
            case bad -> 2;
        };
    }

    public static int getIndirectVisiblePortalRangeChunks(PerformanceLevel level) {
        return switch (level) {
            case good -> 2;
            case medium -> 1;
            case bad -> 0;
        };
    }

    public static int getIndirectLoadingRadiusCap(PerformanceLevel level) {
        return switch (level) {
            case good -> 32;
            case medium -> 16;
            case bad -> 8;
        };
    }
}
