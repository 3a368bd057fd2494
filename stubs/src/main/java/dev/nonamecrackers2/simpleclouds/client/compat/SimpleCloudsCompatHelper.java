// Stand-in for Simple Clouds's SimpleCloudsCompatHelper (not the real class): tells whether the current render pass is the primary one.
package dev.nonamecrackers2.simpleclouds.client.compat;

public final class SimpleCloudsCompatHelper {
    private static boolean shadowPass;

    private SimpleCloudsCompatHelper() {}

    public static boolean isPrimaryPass() {
        return !shadowPass;
    }
}
