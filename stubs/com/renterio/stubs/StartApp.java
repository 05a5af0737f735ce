package com.renterio.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (a stand-in run, not a test: surefire runs it only when named). It runs the launcher
 * EkranPowitStart under Robolectric with the {@link RecorderHost} playing the phone and a
 * {@link SimulatedRecorder} of the chosen type paired as the head "OPTOBTEX…", and prints what the
 * programming screen the app opens shows: its title, then each visible row's labels and values.
 * <pre>
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drecorder=MacR6-GNF
 * </pre>
 * -Drecorder: a recorder type (default MacR6-P); demo or demo-W for the offline demo (the welcome
 * screen's "Tryb offline", then MacR6 or MacR6-W (demo) in the device chooser); exit for the
 * welcome screen's exit button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final PrintStream out = System.out;

    /** A few values the recorder holds besides its defaults, where its table has the name */
    private static final String[][] SAMPLE = {
            {"Longitude", "21"}, {"Latitude", "52"}, {"GM Address", "7"}, {"Adres GM", "7"}, {"APN", "internet"}
    };

    @Test
    public void start() {
        String recorder = System.getProperty("recorder", "MacR6-P");
        RecorderHost host = new RecorderHost(recorder.startsWith("demo") || recorder.equals("exit") ? "MacR6-P" : recorder);
        try {
            Activity screen;
            if (recorder.equals("exit")) {
                host.start();
                host.click(host.welcome, "Wyjdź");
                // Under Robolectric, Process.killProcess only records the pid
                // (ShadowProcess.wasKilled) and this JVM keeps running, so this line still prints.
                // On a device the process would end there.
                out.println("Wyjdź: welcome screen finished " + host.welcome.isFinishing()
                        + ", process ended " + ShadowProcess.wasKilled(Process.myPid()));
                return;
            } else if (recorder.startsWith("demo")) {
                host.start();
                host.click(host.welcome, "Tryb offline");
                AlertDialog chooser = (AlertDialog) host.latestDialog();
                out.println(shadowOf(chooser).getTitle() + ":");
                for (CharSequence item : shadowOf(chooser).getItems()) out.println("  " + item);
                int item = recorder.equals("demo-W") ? 1 : 0;
                out.println("-> " + shadowOf(chooser).getItems()[item]);
                shadowOf(chooser).clickOnItem(item);
                screen = host.waitForScreen(host.welcome);
            } else {
                for (String[] value : SAMPLE)
                    if (host.recorder.getValue(value[0]) != null) host.recorder.setValue(value[0], value[1]);
                screen = host.discover();
            }
            if (screen == null) {
                out.println("No programming screen. The app shows:");
                for (String message : host.messages()) out.println("  " + message);
                return;
            }
            if (!recorder.startsWith("demo")) host.waitForClock();
            print(screen);
            for (String message : host.messages()) out.println("Dialog: " + message);
        } finally {
            host.close();
        }
    }

    /** The screen's title, then one line per row of visible labels and values */
    public void print(Activity screen) {
        out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    private void print(View view) {
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return;
        ViewGroup group = (ViewGroup) view;
        List<String> row = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            String text = text(child);
            if (text != null) {
                if (!text.isEmpty()) row.add(text);
            } else {
                flush(row);
                print(child);
            }
        }
        flush(row);
    }

    private void flush(List<String> row) {
        if (!row.isEmpty()) out.println("  " + String.join("  ", row));
        row.clear();
    }

    /** A label's text, a value in [ ], "" for other widgets; null for a group */
    private static String text(View v) {
        if (v instanceof CompoundButton)
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) v).getText();
        if (v instanceof EditText) return "[" + ((EditText) v).getText() + "]";
        if (v instanceof Button) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        if (v instanceof Spinner) {
            Object item = ((Spinner) v).getSelectedItem();
            return "[" + (item == null ? "" : item) + "]";
        }
        return v instanceof ViewGroup ? null : "";
    }
}
