// Stand-in for the SingleDateAndTimePicker library's dialog (not served by any registry here): display()
// shows the platform's DatePickerDialog under the title, handing the chosen date to the listener; the
// look and wheel settings have no counterpart there and are taken without effect.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) { return this; }

        public Builder mainColor(int color) { return this; }

        public Builder titleTextColor(int color) { return this; }

        public Builder bottomSheet() { return this; }

        public Builder curved() { return this; }

        public Builder displayMinutes(boolean b) { return this; }

        public Builder displayHours(boolean b) { return this; }

        public Builder displayDays(boolean b) { return this; }

        public Builder displayMonth(boolean b) { return this; }

        public Builder displayYears(boolean b) { return this; }

        public Builder displayDaysOfMonth(boolean b) { return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder listener(Listener listener) { this.listener = listener; return this; }

        public void display() {
            final Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Only the date fields change, so the reported Date keeps the hour, minute and
                    // second at which display() ran. The library's hour and minute wheels have no
                    // counterpart here.
                    calendar.set(year, month, dayOfMonth);
                    if (listener != null) listener.onDateSelected(calendar.getTime());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle(title);
            dialog.show();
        }
    }
}
