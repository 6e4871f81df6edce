/*
 * Immutable value for one home grid tile, built from eight strings in constructor order; only
 * title, image, prep and badge can be read back.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One tile of the home screen grid; prep names the screen the tile opens.
 */
public class MainItem implements Serializable {
    private String id;
    private String title;
    private String image;
    private String prep;
    private String badge;
    private String type;
    private String url;
    private String sort;

    /**
     * Every parameter is a String, so swapping two arguments still compiles and silently puts a
     * value in the wrong field.
     */
    public MainItem(String id, String title, String image, String prep, String badge, String type, String url, String sort) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.prep = prep;
        this.badge = badge;
        this.type = type;
        this.url = url;
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPrep() {
        return prep;
    }

    public String getBadge() {
        return badge;
    }
}
