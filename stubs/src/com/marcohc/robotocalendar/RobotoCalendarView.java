// Stand-in for RobotoCalendarView: the app only implements its listener interface and never shows
// the calendar, so only the interface is here.
package com.marcohc.robotocalendar;

import java.util.Date;

public final class RobotoCalendarView {
    private RobotoCalendarView() {
    }

    public interface RobotoCalendarListener {
        void onDayClick(Date date);

        void onDayLongClick(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }
}
