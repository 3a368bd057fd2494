// Stand-in for Better Simple Clouds's InteriorFillState (not the real class): radius (in cells) within which cloud interior faces are filled solid.
package dev.bettersimpleclouds.immersion;

public final class InteriorFillState {
    public static float solidFaceRadiusCells = 16.0F;

    private InteriorFillState() {}
}
