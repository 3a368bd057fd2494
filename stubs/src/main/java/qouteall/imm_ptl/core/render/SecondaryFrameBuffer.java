// Stand-in for Immersive Portals' SecondaryFrameBuffer (not the real class): an off-screen target sized like the main one.
package qouteall.imm_ptl.core.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;

public class SecondaryFrameBuffer {
    public TextureTarget fb;

    public void prepare() {
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        if (fb == null || fb.width != main.width || fb.height != main.height) {
            fb = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
    }
}
