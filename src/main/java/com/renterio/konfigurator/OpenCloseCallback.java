/*
 * Declares a pair of hooks called on open and on close.
 */
package com.renterio.konfigurator;

public interface OpenCloseCallback {

    void onOpen();

    void onClose();
}
