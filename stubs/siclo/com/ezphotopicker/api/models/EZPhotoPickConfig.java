// Stand-in for the EZPhotoPicker library's EZPhotoPickConfig (not served by any registry here): what to
// pick from, where to store it, and the longest side to scale it down to (0 keeps the size).
package siclo.com.ezphotopicker.api.models;

import java.io.Serializable;

public class EZPhotoPickConfig implements Serializable {
    public PhotoSource photoSource;
    public String storageDir;
    public boolean needToAddToGallery;
    public int exportingSize;
}
