/*
 * Serializable row that bundles up to three entries, each an id, name, city and image string,
 * under the f_, s_ and t_ prefixes. The four getters take a position and choose among the entries
 * with the same rule: 1 picks f_, 2 picks s_, and every other value picks t_.
 */
package tr.brirovex.classes;

import java.io.Serializable;

public class PickFromListItem implements Serializable {
    private String f_id;
    private String f_name;
    private String f_city;
    private String f_image;

    private String s_id;
    private String s_name;
    private String s_city;
    private String s_image;

    private String t_id;
    private String t_name;
    private String t_city;
    private String t_image;


    /**
     * Arguments come in three blocks of id, name, city and image, from the first entry to the
     * third.
     */
    public PickFromListItem(String f_id, String f_name, String f_city, String f_image, String s_id, String s_name, String s_city, String s_image, String t_id, String t_name, String t_city, String t_image) {
        this.f_id = f_id;
        this.f_name = f_name;
        this.f_city = f_city;
        this.f_image = f_image;
        this.s_id = s_id;
        this.s_name = s_name;
        this.s_city = s_city;
        this.s_image = s_image;
        this.t_id = t_id;
        this.t_name = t_name;
        this.t_city = t_city;
        this.t_image = t_image;
    }

    /**
     * Any position other than 1 or 2 falls to the third entry: getId(3), getId(0) and getId(-5)
     * all return t_id, so a bad index never throws.
     */
    public String getId(int position) {
        if(position == 1)
            return f_id;
        else
            if(position == 2)
                return s_id;
            else
                return t_id;
    }

    public String getName(int position) {
        if(position == 1)
            return f_name;
        else
        if(position == 2)
            return s_name;
        else
            return t_name;
    }

    public String getCity(int position) {
        if(position == 1)
            return f_city;
        else
        if(position == 2)
            return s_city;
        else
            return t_city;
    }

    public String getImage(int position) {
        if(position == 1)
            return f_image;
        else
        if(position == 2)
            return s_image;
        else
            return t_image;
    }
}
