/*
 * Receives one latitude and longitude pair, both as doubles.
 */
package com.renterio.konfigurator;

public interface CoordinateListener {

    void onCoordinates(double latitude, double longitude);
}
