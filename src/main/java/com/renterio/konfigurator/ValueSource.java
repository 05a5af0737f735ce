/*
 * Supplies a value on demand; FormField sends its string form.
 */
package com.renterio.konfigurator;

public interface ValueSource {

    Object getValue();
}
