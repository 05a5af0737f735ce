/*
 * A spinner that lets the user tick several items in a multi-choice dialog and shows the ticked
 * labels, comma-separated, as its single row. The items array and the parallel selected flags are
 * the shared state: the dialog, the setSelection overloads and the getters all read or write them.
 * Each change that updates the display rebuilds the one entry of the internal adapter. setItems
 * must run first, because until then items and selected are null.
 */
package com.renterio.konfigurator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Holds a single string, the text shown in the closed spinner.
     */
    ArrayAdapter<String> adapter;
    String[] items = null;
    boolean[] selected = null;

    public MultiSelectSpinner(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        // super.setAdapter bypasses the overridden setAdapter, which always throws, so this
        // internal adapter is the only one installed.
        super.setAdapter(adapter);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    /**
     * Joins selected labels in item order: items A, B, C with A and C ticked give "A, C", and
     * nothing ticked gives an empty string. The flag turns true after the first label, so each
     * later label gets a leading separator.
     */
    private String buildSelectionText() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = false;
        for (int i = 0; i < items.length; i++) {
            if (selected[i]) {
                if (first) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(items[i]);
                first = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Indices come out in ascending order, matching item order.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<Integer>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                selection.add(i);
            }
        }
        return selection;
    }

    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<String>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i])
                selection.add(items[i]);
        }
        return selection;
    }

    /**
     * Called by the dialog on each tick; it updates the flag and the shown text together, and an
     * index beyond the flags array throws.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (selected != null && which < selected.length) {
            selected[which] = isChecked;

            adapter.clear();
            adapter.add(buildSelectionText());
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog receives the selected array as its checked state, so it opens showing the
        // current selection.
        builder.setMultiChoiceItems(items, selected, this);
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets all flags to false and shows the first item as the initial text, so the list must not
     * be empty.
     */
    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        selected = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(selected, false);
    }

    public void setItems(String[] items) {
        this.items = items;
        selected = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(selected, false);
    }

    /**
     * Flags are cleared before the index is checked, so an out-of-range index throws with nothing
     * selected and the shown text not rebuilt.
     */
    public void setSelection(int index) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        if (index >= 0 && index < selected.length) {
            selected[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        }

        adapter.clear();
        adapter.add(buildSelectionText());
    }

    /**
     * Labels absent from items are ignored, and a label that occurs several times in items ticks
     * every occurrence.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    selected[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectionText());
    }

    public void setSelection(int[] selectedIndicies) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        // Indices are applied in order, so a bad index throws after the earlier ones are already
        // ticked.
        for (int index : selectedIndicies) {
            if (index >= 0 && index < selected.length) {
                selected[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }
        adapter.clear();
        adapter.add(buildSelectionText());
    }

    /**
     * Adds ticks on top of the current selection without clearing it and without rebuilding the
     * shown text.
     */
    public void setSelection(String[] selection) {
		for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    selected[j] = true;
                }
            }
        }
	}
}
