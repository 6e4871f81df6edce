/*
 * Immutable serializable summary of a past order: six strings set once through the constructor, in
 * the same order as the fields, and returned unchanged by getters.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class OrderHistoryItem implements Serializable {
    private String id;
    private String total;
    private String date;
    private String title;
    private String branch;
    /**
     * Products is a single string, not a list, so any per-item breakdown must be parsed from it by
     * the caller.
     */
    private String products;

    public OrderHistoryItem(String id, String total, String date, String title, String branch, String products) {
        this.id = id;
        this.total = total;
        this.date = date;
        this.title = title;
        this.branch = branch;
        this.products = products;
    }

    public String getId() {
        return id;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getBranch() {
        return branch;
    }

    public String getProducts() {
        return products;
    }
}
