// Stand-in for the com.hjq.permissions library (not served): only the members this app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** @param all whether every requested permission was granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never whether the permissions can never be granted (not declared in the manifest) */
    default void onDenied(List<String> permissions, boolean never) {}
}
