package dev.welratia.core;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.AbstractLogger;

/**
 * An SLF4J logger that drops TRACE/DEBUG/INFO while {@link DebugLogging#enabled()} is false, handing
 * the resolved {@code (pattern, argArray, throwable)} to a delegate it acquired in the constructor.
 * WARN and ERROR always reach the delegate. Markers are not forwarded.
 */
public final class DebugGatedLogger extends AbstractLogger {

    /**
     * transient keeps the delegate out of the Serializable state AbstractLogger carries.
     */
    private final transient Logger delegate;

    public DebugGatedLogger(Logger delegate) {
        this.delegate = delegate;
        //AbstractLogger's getName() reads this field.
        this.name = delegate.getName();
    }

    @Override
    public boolean isTraceEnabled() {
        // The gate is checked first, so while it is off the delegate is never asked.
        return DebugLogging.enabled() && delegate.isTraceEnabled();
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        // Marker variants ignore the marker and apply the same gate.
        return isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return DebugLogging.enabled() && delegate.isDebugEnabled();
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return DebugLogging.enabled() && delegate.isInfoEnabled();
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        // WARN and ERROR bypass DebugLogging entirely and follow only the delegate's own level.
        return delegate.isWarnEnabled();
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return delegate.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return delegate.isErrorEnabled();
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return delegate.isErrorEnabled();
    }

    /**
     * No caller class name is supplied.
     */
    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    /**
     * AbstractLogger only reaches this after the matching isXEnabled returned true, so the debug
     * gate has already been applied here.
     */
    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] arguments, Throwable throwable) {
        //AbstractLogger hands us the throwable separately; append it as the last argument so the
        //delegate's varargs handling treats it as the throwable again.
        Object[] all;
        if (throwable == null) {
            // A call with no arguments may arrive as null; an empty array keeps the delegate's
            // varargs well formed.
            all = arguments == null ? new Object[0] : arguments;
        } else if (arguments == null || arguments.length == 0) {
            all = new Object[]{throwable};
        } else {
            // Copied rather than written in place so the caller's array is left untouched.
            // Example: ("a {} b", [x], t) becomes [x, t].
            all = Arrays.copyOf(arguments, arguments.length + 1);
            all[arguments.length] = throwable;
        }
        // Covers all five SLF4J levels, so every call is forwarded.
        switch (level) {
            case TRACE -> delegate.trace(pattern, all);
            case DEBUG -> delegate.debug(pattern, all);
            case INFO -> delegate.info(pattern, all);
            case WARN -> delegate.warn(pattern, all);
            case ERROR -> delegate.error(pattern, all);
        }
    }
}
