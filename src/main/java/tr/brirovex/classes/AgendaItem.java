/*
 * Immutable serializable entry of seven strings fixed at construction. Its first five values match
 * those of Content2, which adds setters, while this class adds a color and an activity id and
 * offers no way to change a field.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class AgendaItem implements Serializable{
    private String number;
    private String currend_date;
    private String meetings_control;
    private String day_of_the_week;
    private String selected_date;
    /**
     * The color is kept as the raw string passed in; nothing here parses or checks its format.
     */
    private String hx_color;
    private String activity_id;

    /**
     * Parameter order matches field order, so positional calls map straight across.
     */
    public AgendaItem(String number, String currend_date, String meetings_control, String day_of_the_week, String selected_date, String hx_color, String activity_id) {
        this.number = number;
        this.currend_date = currend_date;
        this.meetings_control = meetings_control;
        this.day_of_the_week = day_of_the_week;
        this.selected_date = selected_date;
        this.hx_color = hx_color;
        this.activity_id = activity_id;
    }

    public String getNumber() {
        return number;
    }

    public String getCurrend_date() {
        return currend_date;
    }

    public String getMeetings_control() {
        return meetings_control;
    }

    public String getDay_of_the_week() {
        return day_of_the_week;
    }

    public String getSelected_date() {
        return selected_date;
    }

    public String getHx_color() {
        return hx_color;
    }

    public String getActivity_id() {
        return activity_id;
    }
}
