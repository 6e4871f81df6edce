/*
 * Holds one address field as five strings (value, title, key, type and required), set once through
 * the constructor and only read back through getters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class AddressItem implements Serializable {
    private String value;
    private String title;
    private String key;
    private String type;
    /**
     * The required flag is kept as text, not a boolean, so callers must compare the string
     * themselves.
     */
    private String required;

    public AddressItem(String value, String title, String key, String type, String required) {
        this.value = value;
        this.title = title;
        this.key = key;
        this.type = type;
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getRequired() {
        return required;
    }
}
