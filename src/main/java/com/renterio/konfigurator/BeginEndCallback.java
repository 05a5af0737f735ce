/*
 * Declares a pair of hooks for the start and the end of some work.
 */
package com.renterio.konfigurator;

public interface BeginEndCallback {

    void onBegin();

    void onEnd();
}
