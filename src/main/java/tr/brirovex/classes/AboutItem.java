/*
 * Immutable holder for one about-us entry; only the image and the text can be read back, and the
 * id is stored without a getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One about-us text with its picture.
 */
public class AboutItem implements Serializable {
    private String id;
    private String image;
    private String desc;

    public AboutItem(String id, String image, String desc) {
        this.id = id;
        this.image = image;
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }
}
