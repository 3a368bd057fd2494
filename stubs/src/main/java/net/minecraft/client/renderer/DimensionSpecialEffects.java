// Stand-in for Minecraft's DimensionSpecialEffects (not the real class): a dimension's sky and cloud look.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
    public static class OverworldEffects extends DimensionSpecialEffects {
    }
}
