// Stand-in for Better Simple Clouds's BetterSimpleCloudsConfig (not the real class): the in-cloud immersion switches.
package dev.bettersimpleclouds.core;

public final class BetterSimpleCloudsConfig {
    private static boolean inCloudEnabled = true;
    private static boolean inCloudFogEnabled = true;

    private BetterSimpleCloudsConfig() {}

    public static boolean inCloudEnabled() {
        return inCloudEnabled;
    }

    public static boolean inCloudFogEnabled() {
        return inCloudFogEnabled;
    }
}
