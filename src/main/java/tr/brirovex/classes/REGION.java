package tr.brirovex.classes;

import java.io.Serializable;

/**
 * A region offered on the splash screen. url is the base address of that region's server; the
 * region is stored as JSON under "REGION" once chosen.
 */
public class REGION implements Serializable {
    public String id;
    public String name;
    public String url;

    public REGION(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }
}
