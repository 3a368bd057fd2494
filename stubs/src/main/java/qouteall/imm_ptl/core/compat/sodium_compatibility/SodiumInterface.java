// Stand-in for Immersive Portals' SodiumInterface (not the real class): the replaceable hooks IP calls into Sodium through.
package qouteall.imm_ptl.core.compat.sodium_compatibility;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.fml.loading.LoadingModList;

public class SodiumInterface {
    // IP installs its Sodium invoker itself when Sodium is loaded.
    public static Invoker invoker = LoadingModList.get().getModFileById("sodium") != null ? new OnSodiumPresent() : new Invoker();

    public static class OnSodiumPresent extends Invoker {
        @Override
        public boolean isSodiumPresent() {
            return true;
        }
    }

    public static class Invoker {
        public boolean isSodiumPresent() {
            return false;
        }

        public Object createNewContext(int renderDistance) {
            return null;
        }

        public void switchContextWithCurrentWorldRenderer(Object context) {
        }

        public void markSpriteActive(TextureAtlasSprite sprite) {
        }

        public void onClientChunkLoaded(ClientLevel world, int x, int z) {
        }

        public void onClientChunkUnloaded(ClientLevel world, int x, int z) {
        }
    }
}
