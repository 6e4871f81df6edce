/*
 * Immutable value for one model of the models grid, built from id, name, profession and image;
 * profession is stored but, unlike the other three, has no getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One model of the models grid.
 */
public class ModelsItem implements Serializable {
    private String id;
    private String name;
    private String profession;
    private String image;

    public ModelsItem(String id, String name, String profession, String image) {
        this.id = id;
        this.name = name;
        this.profession = profession;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
