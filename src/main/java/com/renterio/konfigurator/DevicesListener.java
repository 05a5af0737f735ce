/*
 * Receives described parameters of found devices, and labeled parameters once they are loaded.
 */
package com.renterio.konfigurator;

import java.util.List;

public interface DevicesListener {
    void onDevicesFound(List<com.renterio.nfcreader.DescribedParameter> devices);

    void onParametersLoaded(List<com.renterio.nfcreader.LabeledParameter> parameters);
}
