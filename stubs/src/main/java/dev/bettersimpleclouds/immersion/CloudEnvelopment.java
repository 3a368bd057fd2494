// Stand-in for Better Simple Clouds's CloudEnvelopment (not the real class): how deep a point sits inside the cloud layer.
package dev.bettersimpleclouds.immersion;

import net.minecraft.util.Mth;

public final class CloudEnvelopment {
    private static final double CLOUD_BASE = 128.0;
    private static final double CLOUD_TOP = 192.0;
    private static final double EDGE = 8.0;

    private float envelopment;
    private float envelopmentO;

    public static float instantaneousAt(double x, double y, double z) {
        double depth = Math.min(y - CLOUD_BASE, CLOUD_TOP - y);
        return (float) Mth.clamp(depth / EDGE, 0.0, 1.0);
    }

    public float envelopment(float partialTick) {
        return Mth.lerp(partialTick, this.envelopmentO, this.envelopment);
    }
}
