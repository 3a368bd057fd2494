// Stand-in for FML's IModBusEvent (not the real interface): marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
