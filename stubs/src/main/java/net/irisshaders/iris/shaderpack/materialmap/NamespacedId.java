// Stand-in for Iris's NamespacedId (not the real class): a namespace:name id, e.g. of a dimension.
package net.irisshaders.iris.shaderpack.materialmap;

public class NamespacedId {
    private final String namespace;
    private final String name;

    public NamespacedId(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedId other && namespace.equals(other.namespace) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + name;
    }
}
