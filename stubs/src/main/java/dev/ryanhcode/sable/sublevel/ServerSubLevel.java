// Stand-in for Sable's ServerSubLevel (not the real class): a sub-level in a server level, tracked by players.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.companion.math.Pose3d;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel implements PhysicsPipelineBody {
    private final Set<UUID> trackingPlayers = new HashSet<>();

    public ServerSubLevel(ServerLevel level, int plotX, int plotY, Pose3d pose) {
        super(level, plotX, plotY, pose);
    }

    public Collection<UUID> getTrackingPlayers() {
        return this.trackingPlayers;
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }
}
