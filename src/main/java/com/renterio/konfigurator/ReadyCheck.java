/*
 * Answers whether something is ready; FormField uses it to decide sending.
 */
package com.renterio.konfigurator;

public interface ReadyCheck {

    boolean isReady();
}
