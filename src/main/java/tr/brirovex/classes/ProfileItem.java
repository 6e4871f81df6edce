/*
 * Immutable serializable profile entry of seven strings, set once by the constructor and returned
 * unchanged by getters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class ProfileItem implements Serializable {
    private String title;
    private String image;
    private String badge;
    private String type;
    private String value;
    /**
     * Toggle is held as text rather than as a boolean.
     */
    private String toggle;
    private String prep;

    /**
     * The constructor takes type before badge while the fields list badge first; positional
     * callers must follow the parameter order, or the two values swap.
     */
    public ProfileItem(String title, String image, String type, String badge, String value, String toggle, String prep) {
        this.title = title;
        this.image = image;
        this.badge = badge;
        this.type = type;
        this.value = value;
        this.toggle = toggle;
        this.prep = prep;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getBadge() {
        return badge;
    }

    public String getValue() {
        return value;
    }

    public String getToggle() {
        return toggle;
    }

    public String getPrep() {
        return prep;
    }
}
