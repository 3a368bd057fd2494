/*
 * Holds the shared loggers and prefix: EVENTS is the plain logger, LOGGER wraps it in
 * DebugGatedLogger, and callers prepend LOG_PREFIX themselves.
 */
package dev.welratia.sable;

import com.mojang.logging.LogUtils;

import dev.welratia.core.DebugGatedLogger;

import org.slf4j.Logger;

public final class ImmersivePortalsSablePatch {

    public static final Logger EVENTS = LogUtils.getLogger();
    public static final Logger LOGGER = new DebugGatedLogger(EVENTS);
    public static final String LOG_PREFIX = "[Make it Compatible: Immersive Portals / Immersive Portals x Sable] ";

    private ImmersivePortalsSablePatch() {
    }
}
