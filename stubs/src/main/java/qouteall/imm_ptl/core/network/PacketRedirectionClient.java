// Stand-in for Immersive Portals' PacketRedirectionClient (not the real class): tracks a packet redirected to another dimension.
package qouteall.imm_ptl.core.network;

public class PacketRedirectionClient {
    private static boolean isProcessingRedirectedMessage;

    public static boolean getIsProcessingRedirectedMessage() {
        return isProcessingRedirectedMessage;
    }
}
