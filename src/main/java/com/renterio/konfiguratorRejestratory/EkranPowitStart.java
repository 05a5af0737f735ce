/*
 * Supplies the device-specific answers the inherited Bluetooth connection flow asks for, each
 * chosen by matching the inherited deviceType string against fixed model names. The answers decide
 * which data-table version the device reports and accepts, which raw resource table to open, which
 * key labels and prefix apply, and which programming screen opens next. Models absent from a given
 * list fall to that method's default branch: an empty string, the generic tab_dp table, or null
 * for the next screen.
 */
package com.renterio.konfiguratorRejestratory;

import java.io.InputStream;

public class EkranPowitStart extends BluetoothConnectActivity {

    @Override
    public boolean isOn()
    {
        return false;
    }

    /**
     * For the MacR6 family the result is a float comparison after stripping "DP": tabver DP1.12
     * against target DP1.11 gives a positive value, and equal versions give 0. Other models get
     * the position of tabver's number inside the target list: for MacR4 the target becomes "1.05;
     * 1.02", so DP1.02 gives 6, DP1.05 gives 0 and an unlisted version gives -1.
     */
    @Override
    protected int getHeaderOffset(String tabver)
    {
        if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT") || deviceType.equals("MacR6-SMS")
                || deviceType.equals("MacR6LF") || deviceType.equals("MacR6-GNF") || deviceType.equals("MacR6-SMART")
                || deviceType.equals("MacR6-Z0") || deviceType.equals("MacR6-P") || deviceType.equals("MacR6-Z0-P")) {

            String targetnumstr = getTertiaryKey().replace("DP", "");
            String tabnumstr = tabver.replace("DP", "");

            // Both strings must parse as floats once "DP" is removed, or Float.valueOf throws
            // NumberFormatException.
            Float targetnum = Float.valueOf(targetnumstr);
            Float tabnum = Float.valueOf(tabnumstr);

            return tabnum.compareTo(targetnum);
        }
        else {

            String targetnumstr = getTertiaryKey().replace("DP", "");
            String tabnumstr = tabver.replace("DP", "");

            return targetnumstr.indexOf(tabnumstr);
        }
    }

    /**
     * MacR4 uses tab_dp_180 only for DP1.02; the MacR6 subset uses tab_dp_macr6_111 only for
     * DP1.11 and tab_dp_macr6 for every other version. All remaining models, including MacR6-SMS,
     * MacR6LF, MacR6-GNF, MacR6-SMART and MacR6-Z0, get tab_dp.
     */
    @Override
    protected InputStream openDataStream(String tabver)
    {
        if (deviceType.equals("MacR4"))
        {
            if (tabver.equals("DP1.02")) {
                return getApplicationContext().getResources().openRawResource(R.raw.tab_dp_180);
            }
            return getApplicationContext().getResources().openRawResource(R.raw.tab_dp);
        }
        else if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT")
                || deviceType.equals("MacR6-P") || deviceType.equals("MacR6-Z0-P") )
        {
            if (tabver.equals("DP1.11")) {
                return getApplicationContext().getResources().openRawResource(R.raw.tab_dp_macr6_111);
            }
            else if (tabver.equals("DP1.12")) {
                return getApplicationContext().getResources().openRawResource(R.raw.tab_dp_macr6);
            }
            else {
                return getApplicationContext().getResources().openRawResource(R.raw.tab_dp_macr6);
            }
        }
        else
        {
            return getApplicationContext().getResources().openRawResource(R.raw.tab_dp);
        }
    }

    @Override
    protected String getSecondaryKey()
    {
        if (deviceType.equals("MacR4"))
        {
            return "Numer DP";
        }
        else if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT") || deviceType.equals("MacR6-SMS")
                || deviceType.equals("MacR6LF") || deviceType.equals("MacR6-GNF") || deviceType.equals("MacR6-SMART")
                || deviceType.equals("MacR6-Z0") || deviceType.equals("MacR6-P") || deviceType.equals("MacR6-Z0-P"))
        {
            return "DP Ver";
        }
        else
        {
            return "";
        }
    }

    /**
     * MacR4 accepts two versions listed in one string, which getHeaderOffset searches with
     * indexOf; MacR6-Z0-P targets DP1.01 rather than DP1.11.
     */
    @Override
    protected String getTertiaryKey()
    {
        if (deviceType.equals("MacR4")) {
            return "DP1.05; DP1.02";
        }
        else if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT")
                || deviceType.equals("MacR6-SMS") || deviceType.equals("MacR6LF") || deviceType.equals("MacR6-GNF")
                || deviceType.equals("MacR6-SMART") || deviceType.equals("MacR6-Z0") || deviceType.equals("MacR6-P")) {
            return "DP1.11";
        }
        else if (deviceType.equals("MacR6-Z0-P")) {
            return "DP1.01";
        }
        else {
            return "";
        }
    }

    @Override
    protected String getDeviceTypePrefix()
    {
        if (deviceType.equals("MacR4"))
        {
            return "MacR4";
        }
        else if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT") || deviceType.equals("MacR6-P")
                || deviceType.equals("MacR6-Z0-P"))
        {
            return "MacR6";
        }
        else
        {
            return "";
        }
    }

    /**
     * One comma-separated string naming all eleven models the methods above branch on.
     */
    @Override
    protected String getDeviceFamily()
    {
        return "MacR4, MacR6, MacR6-W, MacR6-SMS, MacR6LF, MacR6-GNF, MacR6-SMART, MacR6-PT, MacR6-Z0, MacR6-P, MacR6-Z0-P";
    }

    @Override
    protected Class<?> getNextActivityClass()
    {
        if (deviceType.equals("MacR4"))
        {
            return EkranProgramMacR4.class;
        }
        else if (deviceType.equals("MacR6") || deviceType.equals("MacR6-W") || deviceType.equals("MacR6-PT") || deviceType.equals("MacR6-P")
                || deviceType.equals("MacR6-Z0-P"))
        {
            return EkranProgramMacR6P.class;
        }
        else if (deviceType.equals("MacR6-SMS"))
        {
            return EkranProgramMacR6sms.class;
        }
        else if (deviceType.equals("MacR6LF"))
        {
            return EkranProgramMacR6LF.class;
        }
        else if (deviceType.equals("MacR6-Z0"))
        {
            return EkranProgramMacR6Z0.class;
        }
        else if (deviceType.equals("MacR6-GNF"))
        {
            return EkranProgramMacR6GNF.class;
        }
        else if (deviceType.equals("MacR6-SMART"))
        {
            return EkranProgramMacR6SMART.class;
        }
        else
        {
            // Reached for any deviceType outside the branches above.
            return null;
        }
    }
}
