/*
 * Immutable value for one city of the city picker, built from id, name, video and image in that
 * order; image is stored without a getter, so only the other three can be read.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One city of the city picker, with its promotional video.
 */
public class SelectCityItem implements Serializable {
    private String id;
    private String name;
    private String video;
    private String image;

    public SelectCityItem(String id, String name, String video, String image) {
        this.id = id;
        this.name = name;
        this.video = video;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideo() {
        return video;
    }
}
