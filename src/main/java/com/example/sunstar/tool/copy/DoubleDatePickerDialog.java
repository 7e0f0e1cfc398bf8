/*
 * Builds an AlertDialog around two DatePickers and reads them only when confirm is tapped. The
 * constructor sets both pickers to the given date and may hide their day fields; onClick,
 * registered for the positive button alone, passes each picker with its current year, month and
 * day to the listener.
 */
package com.example.sunstar.tool.copy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.example.sunstar.R;

/**
 * A dialog with a start and an end DatePicker (layout date_picker_dialog), both opened on the given
 * date. The confirm button hands both dates to the listener, months 0-based as DatePicker gives
 * them. With isDayVisible false the pickers hide their day field.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final DatePicker datePickerStart;
    private final DatePicker datePickerEnd;
    /**
     * Must not be null: onClick calls it without a check.
     */
    private final OnDateSetListener callBack;

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

    public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme);
        this.callBack = callBack;
        View view = View.inflate(context, R.layout.date_picker_dialog, null);
        setView(view);
        setButton(BUTTON_POSITIVE, "确定", this);
        // With no listener, cancel just dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        datePickerStart = (DatePicker) view.findViewById(R.id.datePickerStart);
        datePickerEnd = (DatePicker) view.findViewById(R.id.datePickerEnd);
        // Finds the framework's id for the day spinner by name; if a picker has no view with that
        // id, the null check below leaves its day field shown.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        for (DatePicker picker : new DatePicker[] { datePickerStart, datePickerEnd }) {
            // monthOfYear is 0-based here, so 4 opens May.
            picker.updateDate(year, monthOfYear, dayOfMonth);
            View day = picker.findViewById(dayId);
            if (day != null) {
                day.setVisibility(isDayVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callBack.onDateSet(datePickerStart, datePickerStart.getYear(), datePickerStart.getMonth(),
                datePickerStart.getDayOfMonth(), datePickerEnd, datePickerEnd.getYear(), datePickerEnd.getMonth(),
                datePickerEnd.getDayOfMonth());
    }
}
