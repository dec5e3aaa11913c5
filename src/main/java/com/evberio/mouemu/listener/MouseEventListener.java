/*
 * Declares two callbacks, one receiving a double value and one signalling stop.
 */
package com.evberio.mouemu.listener;

public interface MouseEventListener {
    void onTick(double value);
    void onStop();
}
