/*
 * Lets work report integer progress and ask whether it was cancelled.
 */
package com.renterio.konfigurator;

public interface ProgressCallback {

    boolean isCancelled();

    void onProgress(int progress);
}
