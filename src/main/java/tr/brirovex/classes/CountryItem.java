/*
 * Immutable value for one country of the application form's list; the constructor takes id, name,
 * code and icon in that order, and every field except id has a getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One country of the application form's list.
 */
public class CountryItem implements Serializable {
    private String id;
    private String name;
    private String code;
    private String icon;

    public CountryItem(String id, String name, String code, String icon) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }
}
