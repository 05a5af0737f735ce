/*
 * Declares an on-state query and a toggle action.
 */
package com.renterio.konfigurator;

public interface ToggleControl {
    boolean isOn();

    void toggle();
}
