// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starting activities from anything that has a context. */
public interface ActivityAction {

    Context getContext();

    default void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    default void startActivity(Intent intent) {
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
