/*
 * Immutable value for one photo of a model, so each item of a model's photo list carries the same
 * name and measurements. The constructor takes thirteen strings in a fixed order, and only id,
 * model_id, status and date_details have no getter.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One photo of a model, with the model's measurements repeated on every photo.
 */
public class ModelDetailsItem implements Serializable {
    private String length;
    private String name;
    private String bust;
    private String waist;
    private String hips;
    private String shoe;
    private String hair;
    private String eye;
    private String id;
    private String model_id;
    private String image;
    private String status;
    private String date_details;

    /**
     * All thirteen parameters are Strings, so an out-of-order call still compiles; the order is
     * length, name, bust, waist, hips, shoe, hair, eye, then id, model_id, image, status and
     * date_details.
     */
    public ModelDetailsItem(String length, String name, String bust, String waist, String hips, String shoe, String hair, String eye, String id, String model_id, String image, String status, String date_details) {
        this.length = length;
        this.name = name;
        this.bust = bust;
        this.waist = waist;
        this.hips = hips;
        this.shoe = shoe;
        this.hair = hair;
        this.eye = eye;
        this.id = id;
        this.model_id = model_id;
        this.image = image;
        this.status = status;
        this.date_details = date_details;
    }

    public String getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getBust() {
        return bust;
    }

    public String getWaist() {
        return waist;
    }

    public String getHips() {
        return hips;
    }

    public String getShoe() {
        return shoe;
    }

    public String getHair() {
        return hair;
    }

    public String getEye() {
        return eye;
    }

    public String getImage() {
        return image;
    }
}
