/*
 * Parses the app's raw DP tables with VariableList and checks the names, indexes, flags and types
 * of known entries, that each table holds its version key, and that a line with a non-numeric
 * field is refused with ProtocolException.
 */
package com.renterio.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renterio.konfiguratorRejestratory.R;

@RunWith(RobolectricTestRunner.class)
public class VariableListTest {

    private static VariableList open(int rawId) throws Exception {
        // try-with-resources closes the raw stream once the list is built.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(rawId)) {
            return new VariableList(in);
        }
    }

    @Test
    public void tabDpGivesNamedVariablesWithFlagsAndTypes() throws Exception {
        VariableList list = open(R.raw.tab_dp);

        Variable serial = list.getVariable(0);
        assertEquals("Serial Number", serial.getName());
        assertTrue(serial.isReadOnly());
        assertFalse(serial.isMultiple());
        assertTrue(serial.isOptional());
        assertEquals(Variable.typeString, serial.getType());

        int gm = list.indexOfName("GM Address");
        assertEquals(28, gm);
        Variable address = list.getVariable(gm);
        assertFalse(address.isReadOnly());
        assertTrue(address.isMultiple());
        assertTrue(address.isOptional());
        assertEquals(Variable.typeWord, address.getType());

        assertEquals(Variable.typeShortReal, list.getVariableByName("Limit OC").getType());
        assertEquals(Variable.typeDword, list.getVariableByName("imp LF").getType());
        assertEquals(Variable.typeString, list.getVariableByName("Install Key").getType());
        // Read as Cp1250: the Polish letter of the MacR4 password name survives.
        assertTrue(list.getVariableByName("Has\u0142o").isMultiple());
    }

    @Test
    public void everyTableHoldsTheVersionKeyOfItsRecorders() throws Exception {
        // tab_dp_180 names its version key Numer DP; both MacR6 tables use DP Ver.
        assertTrue(open(R.raw.tab_dp_180).indexOfName("Numer DP") >= 0);
        assertTrue(open(R.raw.tab_dp_macr6).indexOfName("DP Ver") >= 0);
        assertTrue(open(R.raw.tab_dp_macr6_111).indexOfName("DP Ver") >= 0);
    }

    @Test
    public void malformedLineIsRefused() throws Exception {
        // A header line and one data line whose exponent column holds zero instead of a number,
        // encoded in Cp1250 like the raw tables.
        byte[] table = "Nr\tNazwa\t-\t-\tWykladnik\tJednostka\tAtrybuty\n0\tV\t-\t-\tzero\tm3\tMO ^long\n"
                .getBytes("Cp1250");
        try {
            new VariableList(new ByteArrayInputStream(table));
            fail("a line with a non-numeric exponent was accepted");
        } catch (ProtocolException expected) {
        }
    }
}
