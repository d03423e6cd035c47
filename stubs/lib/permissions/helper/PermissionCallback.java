// Stand-in for the permission helper library (not served): the result callback.
package lib.permissions.helper;

import java.util.List;

public interface PermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
