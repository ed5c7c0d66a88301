/*
 * Adapts the platform CountDownTimer to the tick listener: the constructor builds a timer for
 * timerMillis with ticks every countdownMillis and forwards each tick and the finish, and start()
 * runs it and returns this for chaining.
 */
package de.valvidex.core.util;

import android.os.CountDownTimer;

public class CountdownTimerWrapper implements TimerHandle {

  public CountDownTimer timer;

  public CountdownTimerWrapper(int timerMillis, int countdownMillis, CountdownListeners.TickListener listener) {
    timer = new CountDownTimer(timerMillis, countdownMillis) {

      @Override
      public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
      }

      @Override
      public void onFinish() {
        listener.onFinish();
      }

    };
  }

  public TimerHandle start() {
    if (timer != null) {
      timer.start();
    }
    return this;
  }
}
