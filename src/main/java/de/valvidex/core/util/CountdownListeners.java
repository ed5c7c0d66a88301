/*
 * Callbacks for a countdown: one per tick, one at the end.
 */
package de.valvidex.core.util;

public interface CountdownListeners {

  interface TickListener {

    void onFinish();

    void onTick(long millisUntilFinished);
  }
}
