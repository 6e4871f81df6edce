/*
 * Holds a contact email string, read and written through a getter and setter; it is null until the
 * setter is called.
 */
package tr.brirovex.unique_model.app.util;

public class UtilParams {

    private String contact_email;

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }
}
