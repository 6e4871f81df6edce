/*
 * Immutable value for one person the user can send a friend request to; the friends screen builds
 * it from the four fields of one server record, in the constructor's order: id, name, city, image.
 */
package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One person that the signed-in user can send a friend request to.
 */
public class FindFriendsItem implements Serializable {
    private String id;
    private String name;
    private String city;
    private String image;

    public FindFriendsItem(String id, String name, String city, String image) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getImage() {
        return image;
    }
}
