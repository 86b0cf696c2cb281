/*
 * Builds a vertical list of text rows in code, one row for each reason passed to the constructor,
 * and sets it as the content of the ad SDK's dislike dialog. Tapping a row closes the dialog and
 * then hands that row's reason to the click callback. The callback is read only at tap time.
 */
package com.ralvavia.lookmovieenglish.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.List;

/** The app's own "why don't you like this ad" dialog: one row per reason. */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and rounded; at density 2 this is 32 px beside each row and 16
        // px above and below it.
        int pad = Math.round(context.getResources().getDisplayMetrics().density * 16);
        for (final FilterWord word : words) {
            TextView row = new TextView(context);
            row.setText(word.getName());
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog closes whether or not a callback is set.
                    dismiss();
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
    }

    /**
     * Read when a row is tapped, so setting it after construction still takes effect; null leaves
     * taps only closing the dialog.
     */
    public void setOnDislikeItemClick(OnDislikeItemClick click) {
        onDislikeItemClick = click;
    }
}
