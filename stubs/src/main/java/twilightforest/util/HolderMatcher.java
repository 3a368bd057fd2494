// Stand-in for Twilight Forest's HolderMatcher (not the real class): tells whether two holders name the same entry.
package twilightforest.util;

import net.minecraft.core.Holder;

public class HolderMatcher {
	public <T> boolean match(Holder<T> a, Holder<T> b) {
		return a == b || a.value() == b.value();
	}
}
