/*
 * Declares start and stop for something that can be run and halted.
 */
package com.renterio.konfigurator;

public interface StartStoppable {
    void start();

    void stop();
}
