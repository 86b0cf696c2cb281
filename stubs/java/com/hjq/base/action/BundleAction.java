// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base.action;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.Serializable;

/** Reads from the intent extras (activity) or the arguments (fragment). */
public interface BundleAction {

    @Nullable
    Bundle getBundle();

    default int getInt(String name) {
        return getInt(name, 0);
    }

    default int getInt(String name, int defaultValue) {
        Bundle bundle = getBundle();
        return bundle == null ? defaultValue : bundle.getInt(name, defaultValue);
    }

    default boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    default boolean getBoolean(String name, boolean defaultValue) {
        Bundle bundle = getBundle();
        return bundle == null ? defaultValue : bundle.getBoolean(name, defaultValue);
    }

    default String getString(String name) {
        Bundle bundle = getBundle();
        return bundle == null ? null : bundle.getString(name);
    }

    default Serializable getSerializable(String name) {
        Bundle bundle = getBundle();
        return bundle == null ? null : bundle.getSerializable(name);
    }
}
