/*
 * Immutable serializable promotion record of eight strings, assigned in field order by the
 * constructor and read through getters, with no parsing of dates or status.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class PromotionItem implements Serializable{
    private String id;
    private String title;
    private String detail;
    private String date_detail;
    /**
     * Date and date_detail are separate fields; nothing here derives one from the other.
     */
    private String date;
    private String code;
    private String code_title;
    /**
     * Activation status is a string, and callers decide which values count as active, since this
     * class never interprets it.
     */
    private String activation_status;


    public PromotionItem(String id, String title, String detail, String date_detail, String date, String code, String code_title, String activation_status) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.date_detail = date_detail;
        this.date = date;
        this.code = code;
        this.code_title = code_title;
        this.activation_status = activation_status;
    }

    public String getActivation_status() {
        return activation_status;
    }

    public String getCode_title() {
        return code_title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getDate_detail() {
        return date_detail;
    }

    public String getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }
}
