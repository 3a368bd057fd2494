// Stand-in for Veil's VanillaShaderProcessor (not the real class): rewrites a vanilla shader's source when Veil recompiles it.
package foundry.veil.impl.client.render.shader.processor;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GLCapabilities;

public final class VanillaShaderProcessor {
    private VanillaShaderProcessor() {
    }

    public static String modify(Map<String, Object> customProgramData, String shaderName, ResourceLocation path,
                                VertexFormat vertexFormat, int activeBuffers, int type, String source,
                                GLCapabilities capabilities) {
        if (customProgramData != null) {
            customProgramData.put("activeBuffers", activeBuffers);
        }
        int lineEnd = source.startsWith("#version") ? source.indexOf('\n') + 1 : 0;
        String define = "#define VEIL_ACTIVE_BUFFERS " + activeBuffers + "\n";
        return lineEnd > 0 ? source.substring(0, lineEnd) + define + source.substring(lineEnd) : define + source;
    }
}
