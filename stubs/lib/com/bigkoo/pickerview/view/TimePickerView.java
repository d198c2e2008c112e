/* Part of the stand-in for Android-PickerView: a dialog with a wheel for each field of the type. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        LinearLayout wheels = new LinearLayout(context);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) {
                continue;
            }
            // months show as 1 to 12; years from 20 back to 20 ahead
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            int year = now.get(Calendar.YEAR);
            pickers[i] = new NumberPicker(context);
            pickers[i].setMinValue(i == 0 ? year - 20 : now.getActualMinimum(FIELDS[i]) + shift);
            // Days here always run to 31 whatever the month, and years stay within 20 of now; the
            // library's day wheel follows the chosen month, and its years default to 1900 to 2100.
            pickers[i].setMaxValue(i == 0 ? year + 20 : now.getMaximum(FIELDS[i]) + shift);
            pickers[i].setValue(now.get(FIELDS[i]) + shift);
            wheels.addView(pickers[i]);
        }
        new AlertDialog.Builder(context).setView(wheels)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    now.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < FIELDS.length; i++) {
                        if (pickers[i] != null) {
                            int value = pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                            now.set(FIELDS[i], Math.min(value, now.getActualMaximum(FIELDS[i])));
                        }
                    }
                    listener.onTimeSelect(now.getTime(), null);
                })
                .show();
    }
}
