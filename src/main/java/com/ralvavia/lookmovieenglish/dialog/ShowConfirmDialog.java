/*
 * Builds and shows a ConfirmDialog with preset texts and routes its taps to one
 * OnBottomClickListener. Both methods create a fresh dialog, store it in customDialog and
 * configure it before calling show. They dismiss it after the yes or no callback runs.
 */
package com.ralvavia.lookmovieenglish.dialog;

import android.content.Context;

public class ShowConfirmDialog {
    private ConfirmDialog customDialog;

    public interface OnBottomClickListener {
        /**
         * positive receives the string ConfirmDialog passes on a yes tap; ysshow and fwshow fire
         * from the two extra text views and are wired only by show.
         */
        void positive(String name);

        void negative();

        void ysshow();

        void fwshow();
    }

    /**
     * A null yesStr keeps the layout's own yes label, and the two extra text views get no
     * listeners here, so tapping them does nothing.
     */
    public void showWithYesText(Context activity, String message, String info, String yesStr, final OnBottomClickListener onBottomClickListener) {
        customDialog = new ConfirmDialog(activity, info);
        customDialog.setMessage(message);
        customDialog.setYesOnClickListener(yesStr, new ConfirmDialog.onYesOnClickListener() {
            @Override
            public void onYesClick(String yes) {
                if (onBottomClickListener != null) {
                    onBottomClickListener.positive(yes);
                }
                // Dismiss reads the customDialog field at click time, and every call replaces that
                // field, so one instance should have only one dialog open at a time.
                customDialog.dismiss();
            }
        });
        customDialog.setNoOnClickListener("取消", new ConfirmDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (onBottomClickListener != null) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    public void show(Context activity, String message, String info, final OnBottomClickListener onBottomClickListener) {
        customDialog = new ConfirmDialog(activity, info);
        customDialog.setMessage(message);
        customDialog.setYesOnClickListener("同意", new ConfirmDialog.onYesOnClickListener() {
            @Override
            public void onYesClick(String yes) {
                if (onBottomClickListener != null) {
                    onBottomClickListener.positive(yes);
                }
                customDialog.dismiss();
            }
        });
        customDialog.setNoOnClickListener("不同意并退出APP", new ConfirmDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                if (onBottomClickListener != null) {
                    onBottomClickListener.negative();
                }
                customDialog.dismiss();
            }
        });
        // Unlike the two buttons, these taps leave the dialog open.
        customDialog.setYsOnClickListener(new ConfirmDialog.onYsOnClickListener() {
            @Override
            public void onYsClick() {
                if (onBottomClickListener != null) {
                    onBottomClickListener.ysshow();
                }
            }
        });
        customDialog.setFwClickListener(new ConfirmDialog.onFwClickListener() {
            @Override
            public void onFwClick() {
                if (onBottomClickListener != null) {
                    onBottomClickListener.fwshow();
                }
            }
        });
        customDialog.show();
    }
}
