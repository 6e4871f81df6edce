/*
 * Mutable serializable holder of five strings, seeded by the constructor and changeable one at a
 * time through paired getters and setters. Unlike the read-only item classes beside it, a shared
 * instance can be altered in place by any holder.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class Content2 implements Serializable{
    private String mI;
    private String mCurrentDate;
    private String mMeetingsControl;
    private String mDayOfWeek;
    private String mSelectedDate;

    public Content2(String mI, String mCurrentDate, String mMeetingsControl, String mDayOfWeek, String mSelectedDate) {
        this.mI = mI;
        this.mCurrentDate = mCurrentDate;
        this.mMeetingsControl = mMeetingsControl;
        this.mDayOfWeek = mDayOfWeek;
        this.mSelectedDate = mSelectedDate;
    }

    /**
     * Accessor names drop the m prefix of the fields, so getI reads mI.
     */
    public String getI() {
        return mI;
    }

    /**
     * Setters overwrite without checks; null or empty strings are kept as given.
     */
    public void setI(String mI) {
        this.mI = mI;
    }

    public String getCurrentDate() {
        return mCurrentDate;
    }

    public void setCurrentDate(String mCurrentDate) {
        this.mCurrentDate = mCurrentDate;
    }

    public String getMeetingsControl() {
        return mMeetingsControl;
    }

    public void setMeetingsControl(String mMeetingsControl) {
        this.mMeetingsControl = mMeetingsControl;
    }

    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(String mDayOfWeek) {
        this.mDayOfWeek = mDayOfWeek;
    }

    public String getSelectedDate() {
        return mSelectedDate;
    }

    public void setSelectedDate(String mSelectedDate) {
        this.mSelectedDate = mSelectedDate;
    }


}
