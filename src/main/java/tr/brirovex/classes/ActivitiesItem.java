/*
 * Immutable serializable record of one activity entry: the constructor takes all seven text values
 * in field order, and each getter returns one of them unchanged, with no parsing or validation, so
 * dates and links stay in whatever form the caller supplied.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class ActivitiesItem implements Serializable{
    private String id;
    private String type;
    private String title;
    private String date;
    private String detail;
    private String banner;
    private String video;

    /**
     * Arguments are stored exactly as given, null included.
     */
    public ActivitiesItem(String id, String type, String title, String date, String detail, String banner, String video) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.date = date;
        this.detail = detail;
        this.banner = banner;
        this.video = video;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    public String getBanner() {
        return banner;
    }

    public String getVideo() {
        return video;
    }
}
