package tr.brirovex.classes;

import java.io.Serializable;

/**
 * One chat row: type "1" sent, "2" received, "0" a date separator whose text is the date.
 */
public class MessageItem implements Serializable {
    private String type;
    private String date;
    private String text;
    private String id;

    public MessageItem(String type, String date, String text, String id) {
        this.type = type;
        this.date = date;
        this.text = text;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
