package dev.welratia.remoteworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welratia.TestHost;
import dev.welratia.WelraTiaConfig;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;

class RemoteWorldAmbientTicksTest {

    @Test
    void remoteWorldAmbientTicksRunEveryNthCallEveryCallOrNever() throws Exception {
        TestHost.boot();
        final int[] ticked = {0};
        final ClientLevel remote = new ClientLevel(Level.NETHER) {
            @Override
            public void animateTick(int x, int y, int z) {
                ticked[0]++;
            }
        };
        final Portal portal = new Portal(Portal.ENTITY_TYPE, new ClientLevel(Level.OVERWORLD));
        portal.dimensionTo = Level.NETHER;
        portal.destination = new Vec3(8, 64, 8);
        final Method tick = ClientWorldLoader.class.getDeclaredMethod("tickRemoteWorldRandomTicksClient", ClientLevel.class, List.class);
        tick.setAccessible(true);
        final int interval = WelraTiaConfig.remoteWorldAmbientTickInterval();
        try {
            for (int n : new int[] {3, 1, 0}) {
                WelraTiaConfig.REMOTE_WORLD_AMBIENT_TICK_INTERVAL.set(n);
                ticked[0] = 0;
                for (int call = 0; call < 6; call++) tick.invoke(null, remote, List.of(portal));
                assertEquals(n == 0 ? 0 : 6 / n, ticked[0], "interval " + n);
            }
        } finally {
            WelraTiaConfig.REMOTE_WORLD_AMBIENT_TICK_INTERVAL.set(interval);
        }
    }
}
