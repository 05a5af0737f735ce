/*
 * Takes a single string result to act on.
 */
package com.renterio.konfigurator;

public interface StringHandler {

    void handle(String result);
}
