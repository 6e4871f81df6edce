/*
 * Immutable serializable wallet entry of seven strings, stored by the constructor in field order
 * and returned unchanged by getters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class WalletItem implements Serializable {
    private String id;
    private String title;
    private String image;
    /**
     * Total is text, so sums or comparisons require parsing by the caller.
     */
    private String total;
    private String type;
    private String city;
    /**
     * The date stays as the supplied string; Time.getTimeInMillis can convert it if its pattern is
     * known.
     */
    private String date;

    public WalletItem(String id, String title, String image, String total, String type, String city, String date) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.total = total;
        this.type = type;
        this.city = city;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }
}
