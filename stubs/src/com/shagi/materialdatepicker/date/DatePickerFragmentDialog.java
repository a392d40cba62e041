// Stand-in for shagi's material DatePickerFragmentDialog: an androidx DialogFragment showing the
// platform DatePickerDialog at the given date, with its buttons in the accent colour. The picked
// date goes to the listener (month counted from 0).
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the platform DatePickerDialog and tints only its two buttons with the accent colour,
 * unlike the library, which draws its own material calendar in that colour.
 */
public class DatePickerFragmentDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private Integer accentColor;

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireContext(), (picker, y, m, d) -> {
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, year, month, day);
    }

    @Override
    public void onStart() {
        super.onStart();
        DatePickerDialog dialog = (DatePickerDialog) getDialog();
        if (accentColor != null && dialog != null) {
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which) != null) {
                    dialog.getButton(which).setTextColor(accentColor);
                }
            }
        }
    }
}
