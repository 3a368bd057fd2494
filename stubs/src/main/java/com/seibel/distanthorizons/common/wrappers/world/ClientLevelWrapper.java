// Stand-in for Distant Horizons' ClientLevelWrapper (not the real class): wraps a ClientLevel, one wrapper per level.
package com.seibel.distanthorizons.common.wrappers.world;

import com.seibel.distanthorizons.core.wrapperInterfaces.world.IClientLevelWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientLevelWrapper implements IClientLevelWrapper {
    private static final Map<ClientLevel, ClientLevelWrapper> WRAPPERS = new ConcurrentHashMap<>();
    private final ClientLevel level;

    private ClientLevelWrapper(ClientLevel level) {
        this.level = level;
    }

    /**
     * Ignores bypassLevelKeyManager, which Distant Horizons reads to let its level key manager
     * supply the wrapper.
     */
    public static ClientLevelWrapper getWrapper(ClientLevel level, boolean bypassLevelKeyManager) {
        return level == null ? null : WRAPPERS.computeIfAbsent(level, ClientLevelWrapper::new);
    }

    @Override
    public ClientLevel getWrappedMcObject() {
        return this.level;
    }
}
