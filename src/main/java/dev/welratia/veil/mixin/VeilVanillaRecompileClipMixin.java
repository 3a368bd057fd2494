package dev.welratia.veil.mixin;

import com.mojang.blaze3d.shaders.Program;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.welratia.veil.VeilClipPlanes;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLCapabilities;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.render.ShaderCodeTransformation;

/**
 * Veil rebuilds the vanilla shaders at runtime ({@code VanillaShaderProcessor.modify}) and
 * returns the recompiled source without Immersive Portals' portal clip plane. This applies
 * Immersive Portals' own rewrite again whenever a vertex shader has lost it; a clip already
 * present is never doubled.
 */
@Pseudo
@Mixin(targets = "foundry.veil.impl.client.render.shader.processor.VanillaShaderProcessor", remap = false)
public abstract class VeilVanillaRecompileClipMixin {
	@Inject(method = "modify", at = @At("RETURN"), cancellable = true, require = 0)
	private static void micip$reapplyPortalClipPlane(
			Map<String, Object> customProgramData,
			String shaderName,
			ResourceLocation path,
			VertexFormat vertexFormat,
			int activeBuffers,
			int type,
			String source,
			GLCapabilities capabilities,
			CallbackInfoReturnable<String> cir) {
		String processed = cir.getReturnValue();

		// Only vertex shaders that came out of processing without the clip plane.
		if (type != GL20.GL_VERTEX_SHADER || processed == null || processed.contains("iportal_ClippingEquation")) {
			return;
		}

		String program = VeilVanillaRecompileClipMixin.micip$programName(shaderName, path);

		// Programs that Immersive Portals does not transform are left as Veil returned them.
		if (program == null) {
			return;
		}

		String transformed = ShaderCodeTransformation.transform(Program.Type.VERTEX, program, processed);

		// The rewrite is kept only if it actually inserted the clip. Otherwise Veil's source
		// stands and the mismatch is logged once per program.
		if (transformed.contains("iportal_ClippingEquation")) {
			cir.setReturnValue(transformed);
			VeilClipPlanes.noteRestored(program);
		} else {
			VeilClipPlanes.noteUnmatched(program);
		}
	}

	@Unique
	private static String micip$programName(String shaderName, ResourceLocation path) {
		if (path != null) {
			// File name without its directory and `.vsh` extension.
			String file = path.getPath();
			// lastIndexOf gives -1 when there is no slash, so the whole path is kept. For example,
			// "shaders/core/rendertype_solid.vsh" becomes "rendertype_solid".
			file = file.substring(file.lastIndexOf('/') + 1);
			if (file.endsWith(".vsh")) {
				file = file.substring(0, file.length() - ".vsh".length());
			}

			if (ShaderCodeTransformation.shouldAddUniform(file)) {
				return file;
			}
		}

		// Fall back to the shader name, with or without its namespace.
		if (shaderName != null) {
			// The full name is tried before the name without its namespace, so
			// "minecraft:position" falls back to "position".
			if (ShaderCodeTransformation.shouldAddUniform(shaderName)) {
				return shaderName;
			}
			int colon = shaderName.indexOf(':');
			if (colon >= 0 && ShaderCodeTransformation.shouldAddUniform(shaderName.substring(colon + 1))) {
				return shaderName.substring(colon + 1);
			}
		}

		// null means no candidate name is one Immersive Portals adds its uniform to.
		return null;
	}
}
