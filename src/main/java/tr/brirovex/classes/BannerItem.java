/*
 * Immutable value for one home-slider banner, built from five strings; only image, title and desc
 * have getters, so id and url are stored but never read back here.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One banner of the home screen slider.
 */
public class BannerItem implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String image;
    private String url;

    public BannerItem(String id, String title, String desc, String image, String url) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
