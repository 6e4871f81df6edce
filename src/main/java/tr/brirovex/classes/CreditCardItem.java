/*
 * Immutable serializable holder of seven card strings, set by the constructor and read through
 * getters, with no formatting or validation applied.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class CreditCardItem implements Serializable {
    private String number;
    private String month;
    private String year;
    private String sequrity;
    private String last;
    private String type;
    private String imploded;

    /**
     * The constructor takes type before last while the fields declare last first, so positional
     * arguments must follow this parameter list, not the field order.
     */
    public CreditCardItem(String number, String month, String year, String sequrity, String type, String last, String imploded) {
        this.number = number;
        this.month = month;
        this.year = year;
        this.sequrity = sequrity;
        this.last = last;
        this.type = type;
        this.imploded = imploded;
    }

    public String getType() {
        return type;
    }

    public String getImploded() {
        return imploded;
    }

    public String getNumber() {
        return number;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getSequrity() {
        return sequrity;
    }

    public String getLast() {
        return last;
    }
}
