// Stand-in for Immersive Portals' ShaderCodeTransformation (not the real class): adds the portal clip plane to vanilla vertex shaders.
package qouteall.imm_ptl.core.render;

import com.mojang.blaze3d.shaders.Program;

import java.util.Set;

public class ShaderCodeTransformation {
    private static final Set<String> CLIPPED_SHADERS = Set.of(
        "rendertype_solid", "rendertype_cutout", "rendertype_cutout_mipped", "rendertype_translucent",
        "rendertype_entity_solid", "rendertype_entity_cutout", "rendertype_entity_translucent", "position_color");

    public static boolean shouldAddUniform(String shaderName) {
        return CLIPPED_SHADERS.contains(shaderName);
    }

    public static String transform(Program.Type type, String shaderName, String inputCode) {
        if (type != Program.Type.VERTEX || !shouldAddUniform(shaderName)) {
            return inputCode;
        }
        int mainStart = inputCode.indexOf("void main()");
        int bodyEnd = inputCode.lastIndexOf('}');
        if (mainStart < 0 || bodyEnd < mainStart) {
            return inputCode;
        }
        return inputCode.substring(0, mainStart)
            + "uniform vec4 iportal_ClippingEquation;\n\n"
            + inputCode.substring(mainStart, bodyEnd)
            + "    gl_ClipDistance[0] = dot(iportal_ClippingEquation, vec4(Position, 1.0));\n"
            + inputCode.substring(bodyEnd);
    }
}
