/*
 * Immutable serializable record of nine strings, filled once by the constructor and exposed
 * through one getter each; no field is converted, so coordinates and distance remain text.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class CreateReferanceSelectionItem implements Serializable {
    private String id;
    private String name;
    private String image;
    /**
     * Coordinates are strings here, so callers must parse them, for example with
     * Double.parseDouble, before any numeric use, and a malformed value fails there rather than in
     * this class.
     */
    private String lat;
    private String lon;
    private String dlat;
    private String don;
    private String distance;
    private String gender;


    public CreateReferanceSelectionItem(String id, String name, String image, String lat, String lon, String dlat, String don, String distance, String gender) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.lat = lat;
        this.lon = lon;
        this.dlat = dlat;
        this.don = don;
        this.distance = distance;
        this.gender = gender;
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

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getDlat() {
        return dlat;
    }

    public String getDon() {
        return don;
    }

    public String getDistance() {
        return distance;
    }

    public String getGender() {
        return gender;
    }
}
