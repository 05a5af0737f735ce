/*
 * Declares a screen that extends ProgrammingActivity and takes coordinate and registration
 * callbacks, keeping public timing and mode constants, a dialog, a refresh task and an active flag
 * that starts true.
 */
package com.renterio.konfiguratorRejestratory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.renterio.nfcreader.ProtocolException;
import com.renterio.konfigurator.CoordinateListener;
import com.renterio.konfigurator.ViewUtils;

public class EkranProgramMacR6LF extends ProgrammingActivity implements CoordinateListener, RegistrationListener {

    /**
     * Three steps in milliseconds, each ten times shorter than the one before: 1000, then 100,
     * then 10.
     */
    public static final long[] CHANGE_INTERVALS_MS = {1000, 100, 10};
    public static final byte[] CONNECTION_MODES = {(byte) 0x02,
            (byte) 0x03};
    protected static final String WORK_MODE_LABEL = "Work Mode";
    AlertDialog alertDialog;
    RefreshDataTask asyncTask;
    protected boolean active = true;

    public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        }

    }
}
