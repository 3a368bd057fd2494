// Stand-in for Sable's Sable (not the real class): the mod's entry point holding the sub-level helper.
package dev.ryanhcode.sable;

public final class Sable {
    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();
}
