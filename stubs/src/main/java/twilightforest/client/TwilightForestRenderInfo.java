// Stand-in for Twilight Forest's TwilightForestRenderInfo (not the real class): the Twilight Forest dimension effects.
package twilightforest.client;

import net.minecraft.client.renderer.DimensionSpecialEffects;

public class TwilightForestRenderInfo extends DimensionSpecialEffects {
}
