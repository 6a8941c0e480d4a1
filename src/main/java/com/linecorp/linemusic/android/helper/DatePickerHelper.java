/*
 * Shows one date picker dialog at a time for an activity and reports either the chosen date or a
 * cancellation to a caller-supplied listener. The main overload builds a DatePickerDialogEx preset
 * to today shifted back by a number of years. It wires a done button, a cancel button, a back-key
 * handler and a dismiss handler, then shows the dialog with a guard against a finishing activity
 * or a failing show call. The callbacks share three flags: cancelled and dateSelected stop the
 * listener from firing twice or after a cancel, and dialogShowing blocks a second dialog while one
 * is open.
 */
package com.linecorp.linemusic.android.helper;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.DatePicker;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.Calendar;

/**
 * Provides helper functions to manage date picker.
 */
public class DatePickerHelper {

    private FragmentActivity activity;
    /**
     * Set by the cancel button or the back key. Once it is true, any later onDateSet is ignored,
     * so a cancelled dialog never reports a date.
     */
    private boolean cancelled = false;

    /**
     * Set after the first onSetCompleted call, so repeated onDateSet callbacks for the same dialog
     * report only once.
     */
    private boolean dateSelected = false;

    /**
     * Indicates whether date picker is showing.
     */
    private boolean dialogShowing = false;

    public DatePickerHelper(final FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses no year offset and -2 for month and day, which the main overload replaces with today's
     * month and day.
     */
    public Dialog showDatePickerDialog(final OnDateTimeSetCompletedListener listener) {
        return showDatePickerDialog(listener, 0, -2, -2);
    }

    /**
     * defaultMonth is 0-based, as the platform picker expects. A value of -2 for month or day
     * means "use today's value"; any other value is passed straight through. The year is the
     * current year minus the offset, so an offset of 18 presets the year 18 years back and 0 keeps
     * this year. Returns null when a dialog is already open or could not be shown.
     */
    @TargetApi(11)
    public Dialog showDatePickerDialog(final OnDateTimeSetCompletedListener listener, final int minusToTheCurrentYearIncludingThis, final int defaultMonth, final int defaultDay) {
        // If dialog is already showing, do nothing.
        if (dialogShowing) {
            return null;
        }

        // These are fields that earlier dialogs' callbacks also touched, so they are reset for
        // each new dialog before any callback can run.
        cancelled = false;
        dateSelected = false;

        final DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // Both flags are checked, so after a cancel, or after a date has already been
                // delivered, the listener is not called again.
                if (!cancelled && !dateSelected) {
                    if (listener != null) {
                        /**
                         * Month value is 0-based. e.g., 0 for January.
                         */
                        listener.onSetCompleted(year, monthOfYear + 1, dayOfMonth);
                    }

                    dateSelected = true;
                }
            }
        };

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - minusToTheCurrentYearIncludingThis;
        int month = defaultMonth;
        int day = defaultDay;
        // -2 works as a sentinel here; for example, defaultMonth 5 keeps June (0-based), while -2
        // takes the calendar's current month.
        if (defaultMonth == -2) {
            month = calendar.get(Calendar.MONTH);
        }

        if (defaultDay == -2) {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        final DatePickerDialogEx dialog = new DatePickerDialogEx(activity, dateSet, // Listener
                year, // YEAR
                month, // MONTH
                day // DAY_OF_MONTH
        );

        // The subclass stores this title so it can apply it again after each date change.
        dialog.setPickerTitle(ResourceHelper.getString(R.string.select_date));

        // The dialog itself is the positive-button listener; DatePickerDialog's own click handling
        // then delivers the date to dateSet above.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_done), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of the back key counts as a cancel, so one press reports
                // onCancel once rather than on both down and up.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        cancelled = true;
                        if (listener != null) {
                            listener.onCancel();
                        }
                        break;
                }
                // Returning false leaves the key unconsumed, so the dialog still handles the back
                // press itself.
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on every dismissal, whether after done, cancel or back; this is what
                // lets the next showDatePickerDialog call go ahead.
                dialogShowing = false;
            }
        });

        // If showing fails, the flag stays false, so later calls are not blocked by a dialog that
        // never appeared.
        dialogShowing = showDialogSafely(dialog, activity);
        if (!dialogShowing) {
            return null;
        }
        return dialog;
    }

    /**
     * Returns true only when show() finished without throwing. A null dialog or a finishing
     * activity gives false without attempting show. Any exception from show is swallowed and
     * reported as false.
     */
    private boolean showDialogSafely(final Dialog dialog, final FragmentActivity activity) {
        if (dialog == null) {
            return false;
        }

        if (activity != null && activity.isFinishing()) {
            return false;
        }

        try {
            dialog.show();
        } catch (final Exception ex) {
            JavaUtils.eat(ex);
            return false;
        }

        return true;
    }

    /**
     * onSetCompleted receives a 1-based month (1 for January), unlike the picker's 0-based month.
     */
    public interface OnDateTimeSetCompletedListener {
        void onSetCompleted(final int year, final int monthOfYear, final int dayOfMonth);

        void onCancel();
    }

    static class DatePickerDialogEx extends DatePickerDialog {

        private CharSequence title;

        public DatePickerDialogEx(final Context context, final DatePickerDialog.OnDateSetListener callBack, final int year, final int monthOfYear, final int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        public void setPickerTitle(final CharSequence title) {
            this.title = title;
            setTitle(title);
        }

        /**
         * The stored title is applied again after the superclass handles the change, so the picker
         * keeps its fixed title while the user scrolls dates.
         */
        @Override
        public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            super.onDateChanged(view, year, monthOfYear, dayOfMonth);
            setTitle(title);
        }
    }
}
