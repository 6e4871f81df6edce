// Stand-in for the EZPhotoPicker library's PhotoSource (not served by any registry here).
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    CAMERA
}
