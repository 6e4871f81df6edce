/*
 * Serializable category with four text fields and a ProductItem list; serializing it also
 * serializes every product, which ProductItem supports.
 */
package tr.brirovex.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryItem implements Serializable {
    private String id;
    private String title;
    private String image;
    private String sub;
    private ArrayList<ProductItem> products;

    public CategoryItem(String id, String title, String image, String sub, ArrayList<ProductItem> products) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.sub = sub;
        this.products = products;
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

    public String getSub() {
        return sub;
    }

    /**
     * Returns the same list the constructor stored, so changes a caller makes to it show up in
     * this category.
     */
    public ArrayList<ProductItem> getProducts() {
        return products;
    }
}
