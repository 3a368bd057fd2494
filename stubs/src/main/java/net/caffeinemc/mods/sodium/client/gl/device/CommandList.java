// Stand-in for Sodium's CommandList (not the real interface): a batch of GPU commands, closed after use.
package net.caffeinemc.mods.sodium.client.gl.device;

public interface CommandList extends AutoCloseable {
    @Override
    void close();
}
