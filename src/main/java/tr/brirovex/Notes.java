package tr.brirovex;

import java.io.Serializable;

/**
 * One agenda note: its server id and its text.
 */
public class Notes implements Serializable {
    private String id;
    private String title;

    public Notes(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
