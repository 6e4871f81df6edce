/*
 * Immutable serializable product record of eight strings, set by the constructor in field order
 * and read back through getters; CategoryItem keeps lists of these, so its serialization depends
 * on this class.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class ProductItem implements Serializable {
    private String id;
    private String name;
    private String desc;
    /**
     * Price and old are both text, so any comparison between them needs parsing by the caller.
     */
    private String price;
    private String old;
    private String image;
    /**
     * Quantity is also a string, not a number.
     */
    private String quantity;
    private String video;

    public ProductItem(String id, String name, String desc, String price, String old, String image, String quantity, String video) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.old = old;
        this.image = image;
        this.quantity = quantity;
        this.video = video;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getOld() {
        return old;
    }

    public String getImage() {
        return image;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getVideo() {
        return video;
    }
}
