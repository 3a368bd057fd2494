// Stand-in for Veil's NeoForgeClientPacketContext (not the real class): a client packet context over a NeoForge payload context.
package foundry.veil.forge.network;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NeoForgeClientPacketContext(IPayloadContext context) {
    public LocalPlayer player() {
        return (LocalPlayer) this.context.player();
    }
}
