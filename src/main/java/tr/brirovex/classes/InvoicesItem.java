/*
 * Serializable invoice record of seven strings, all fixed at construction except the date, which
 * alone has a setter and can be replaced later.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class InvoicesItem implements Serializable{
    private String id;
    private String products;
    private String date;
    private String amount;
    private String url;
    private String total;
    private String button;

    /**
     * The parameters put amount before date while the fields declare date first, so positional
     * callers must follow this constructor's order.
     */
    public InvoicesItem(String id, String products, String amount, String date, String url, String total, String button) {
        this.id = id;
        this.products = products;
        this.date = date;
        this.amount = amount;
        this.url = url;
        this.total = total;
        this.button = button;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getProducts() {
        return products;
    }

    public String getAmount() {
        return amount;
    }

    public String getUrl() {
        return url;
    }

    public String getTotal() {
        return total;
    }

    public String getButton() {
        return button;
    }
}
