package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One place of the place selection dialog, with its selected flag.
 */
public class PlacesItem implements Serializable {
    private String name;
    private boolean selected;

    public PlacesItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
