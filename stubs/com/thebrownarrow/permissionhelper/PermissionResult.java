// Stand-in for the permission helper library's PermissionResult (not served by any registry here).
package com.thebrownarrow.permissionhelper;

public interface PermissionResult {

    void permissionGranted();

    /** Denied, and the platform would still explain it and ask again. */
    void permissionDenied();

    /** Denied with "don't ask again" (no rationale to show any more). */
    void permissionForeverDenied();
}
