/*
 * Checked exception for protocol-level failures that wraps a cause, carries a message, or both, so
 * callers must catch or declare it.
 */
package com.renterio.nfcreader;

public class ProtocolException extends Exception {

        public ProtocolException(Exception cause) {
                super(cause);
        }

        public ProtocolException(String detailMessage, Throwable throwable) {
                super(detailMessage, throwable);
        }

        public ProtocolException(String detailMessage) {
                super(detailMessage);
        }
}
