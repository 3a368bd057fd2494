// Stand-in for FML's FMLEnvironment (not the real class): side and production flag from the
// host's system properties welratia.dist (CLIENT or DEDICATED_SERVER) and welratia.production.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.valueOf(System.getProperty("welratia.dist", "CLIENT"));
    public static boolean production = Boolean.parseBoolean(System.getProperty("welratia.production", "true"));

    private FMLEnvironment() {}
}
