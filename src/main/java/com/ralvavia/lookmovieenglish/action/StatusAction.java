/*
 * Default methods that switch a screen's StatusLayout between loading, hidden, empty and error
 * states. Each does nothing when getStatusLayout returns null, and the implementing screen
 * supplies only that layout.
 */
package com.ralvavia.lookmovieenglish.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.widget.StatusLayout;

/** Loading, empty and error states shown on the screen's {@link StatusLayout}. */
public interface StatusAction {

    StatusLayout getStatusLayout();

    default void showLoading() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.showLoading(layout.getContext().getString(R.string.base_status_loading));
        }
    }

    default void showComplete() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.hide();
        }
    }

    default void showEmpty() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            // Unlike showError, the empty state passes a null retry listener.
            layout.showHint(android.R.drawable.ic_menu_info_details,
                    layout.getContext().getString(R.string.base_status_empty), null);
        }
    }

    default void showError(StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        if (layout == null) {
            return;
        }
        Context context = layout.getContext();
        // With a connected active network the failure is shown as a request error, otherwise as a
        // network error. A missing ConnectivityManager counts as offline.
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        layout.showHint(android.R.drawable.ic_dialog_alert, context.getString(online
                ? R.string.base_status_error_request : R.string.base_status_error_network), listener);
    }
}
