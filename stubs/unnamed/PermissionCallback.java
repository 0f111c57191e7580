/*
 * Stand-in for the permission helper library's answer: all asked permissions granted, or the list
 * of those that were denied.
 */
package unnamed;

import java.util.ArrayList;

public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
