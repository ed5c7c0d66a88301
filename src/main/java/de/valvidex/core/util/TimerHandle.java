package de.valvidex.core.util;

/**
 * A started countdown, as CountdownTimerWrapper.start hands it back.
 */
public interface TimerHandle {
    TimerHandle start();
}
