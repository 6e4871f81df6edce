package tr.brirovex.classes;

import java.io.Serializable;

/**
 * The signed-in user, stored as JSON under "USER". The first seven fields come from the server in
 * this order; pass is the password the user typed, kept for the silent sign-in at start.
 */
public class USER implements Serializable {
    public String id;
    public String name;
    public String surname;
    public String email;
    public String mobile;
    public String image;
    public String city;
    public String pass;

    public USER(String id, String name, String surname, String email, String mobile, String image, String city, String pass) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.mobile = mobile;
        this.image = image;
        this.city = city;
        this.pass = pass;
    }
}
