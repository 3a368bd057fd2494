// Stand-in for Sable's SubLevelRemovalReason (not the real class): why a sub-level left its container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    UNLOADED,
    REMOVED
}
