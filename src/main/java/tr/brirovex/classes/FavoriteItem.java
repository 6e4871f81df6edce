/*
 * Immutable serializable favorite entry: six strings fixed by the constructor, each read back
 * unchanged by its getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class FavoriteItem implements Serializable {
    private String id;
    private String product;
    private String name;
    /**
     * Price is kept as text, so any arithmetic or currency formatting must parse it first.
     */
    private String price;
    private String image;
    private String video;

    /**
     * Values are stored as passed, with null allowed.
     */
    public FavoriteItem(String id, String product, String name, String price, String image, String video) {
        this.id = id;
        this.product = product;
        this.name = name;
        this.price = price;
        this.image = image;
        this.video = video;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getProduct() {
        return product;
    }

    public String getVideo() {
        return video;
    }
}
