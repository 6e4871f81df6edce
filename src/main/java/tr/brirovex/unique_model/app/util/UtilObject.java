/*
 * Holds one public, app-wide UtilParams instance, created when this class is first loaded.
 */
package tr.brirovex.unique_model.app.util;

public class UtilObject {

    public static UtilParams utilparams = new UtilParams();
}
