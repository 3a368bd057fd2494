// Stand-in for FML's ModInfo (not the real class): a mod and its version.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class ModInfo implements IModInfo {
    private final ArtifactVersion version;

    public ModInfo(String modId, String version) {
        this.version = new DefaultArtifactVersion(version);
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }
}
