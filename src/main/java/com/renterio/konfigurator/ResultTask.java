/*
 * Runs work that may throw ProtocolException and exposes its result; FormField runs it instead of
 * sending.
 */
package com.renterio.konfigurator;

public interface ResultTask {

    Object getResult();

    void execute() throws com.renterio.nfcreader.ProtocolException;
}
