// Stand-in for the com.hjq.permissions library (not served): only the members this app calls.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    private Permission() {}
}
