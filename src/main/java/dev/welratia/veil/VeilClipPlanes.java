package dev.welratia.veil;

import com.mojang.logging.LogUtils;

import dev.welratia.core.DebugGatedLogger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Reports from {@code VeilVanillaRecompileClipMixin} on what Veil's recompiles do to Immersive
 * Portals' portal clip plane: where it is re-applied, and where a recompile no longer matches
 * the pattern, each program logged once.
 */
public final class VeilClipPlanes {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Logger DETAIL = new DebugGatedLogger(LOGGER);
	/**
	 * Concurrent key sets make add atomic, so a program reported from two threads at once is still
	 * logged only once.
	 */
	private static final Set<String> RESTORED = ConcurrentHashMap.newKeySet();
	private static final Set<String> UNMATCHED = ConcurrentHashMap.newKeySet();
	private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

	private VeilClipPlanes() {
	}

	public static void noteRestored(String program) {
		// add returns false for a program already recorded, so repeat reports are silent.
		if (!RESTORED.add(program)) {
			return;
		}

		// compareAndSet lets exactly one caller log at info level. Every later program goes to the
		// debug-gated logger.
		if (ANNOUNCED.compareAndSet(false, true)) {
			LOGGER.info("[Make it Compatible: Immersive Portals / Immersive Portals x Veil] Veil is recompiling vanilla shaders without Immersive Portals' portal clip plane - putting it back (first: '{}').", program);
		} else {
			DETAIL.info("[Make it Compatible: Immersive Portals / Immersive Portals x Veil] clip plane restored in '{}' ({} program(s) so far).", program, RESTORED.size());
		}
	}

	public static void noteUnmatched(String program) {
		if (UNMATCHED.add(program)) {
			LOGGER.warn("[Make it Compatible: Immersive Portals / Immersive Portals x Veil] Veil's recompiled '{}' no longer matches Immersive Portals' clip-plane pattern - things drawn with it are not cut at portals.", program);
		}
	}
}
