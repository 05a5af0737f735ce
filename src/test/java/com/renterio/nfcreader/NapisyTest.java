/*
 * Checks that Napisy.lookup gives the English or the Polish message for the JVM default locale.
 * Napisy's static bundle field is cleared by reflection before and after each test so that no
 * earlier lookup carries over into the next one.
 */
package com.renterio.nfcreader;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NapisyTest {

    private Locale saved;

    @Before
    public void forgetBundle() throws Exception {
        saved = Locale.getDefault();
        // Looked up by name; renaming the field breaks this setup.
        Field bundle = Napisy.class.getDeclaredField("bundle");
        bundle.setAccessible(true);
        bundle.set(null, null);
    }

    @After
    public void restoreLocale() throws Exception {
        // Restores the default locale so that later tests start with the one they had.
        Locale.setDefault(saved);
        forgetBundle();
    }

    @Test
    public void lookupGivesDefaultMessage() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Received frame: invalid CRC.", Napisy.lookup(Napisy.ERR_CRC));
    }

    @Test
    public void lookupGivesPolishMessage() {
        Locale.setDefault(new Locale("pl", "PL"));
        assertEquals("Ramka odebrana: nieprawidłowe CRC.", Napisy.lookup(Napisy.ERR_CRC));
    }
}
