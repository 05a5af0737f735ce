/*
 * Callback interface that receives a status message as a string.
 */
package com.renterio.konfiguratorRejestratory;

public interface StatusCallback { public void onStatus(String statusString); }
