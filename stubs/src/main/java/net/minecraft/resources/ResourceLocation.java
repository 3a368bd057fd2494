// Stand-in for Minecraft's ResourceLocation (not the real class): a namespace:path identifier.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        // No character check here, and a leading colon gives an empty namespace, while Minecraft
        // rejects invalid characters and reads ":path" as minecraft:path.
        return colon < 0 ? new ResourceLocation("minecraft", location)
            : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation rl && namespace.equals(rl.namespace) && path.equals(rl.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int result = path.compareTo(other.path);
        return result != 0 ? result : namespace.compareTo(other.namespace);
    }
}
