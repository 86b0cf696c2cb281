/*
 * Builds a list dialog from the menu_dialog layout: a RecyclerView fed by MenuAdapter, which shows
 * each item as String.valueOf(item), plus a cancel button. Tapping an item or cancel first
 * dismisses the dialog, then reports to the optional OnListener. An item tap passes the position
 * and the item; cancel calls onCancel. The list and listener are stored untyped, so any element
 * type works, but the listener's T has to match the list's element type.
 */
package com.ralvavia.lookmovieenglish.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.app.AppAdapter;

import java.util.List;

/** A list of choices, each shown by its toString(), with a cancel button. */
public final class MenuDialog {

    private MenuDialog() {}

    public static final class Builder extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final MenuAdapter adapter;
        private OnListener<Object> listener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.menu_dialog);
            setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8f));
            RecyclerView recyclerView = findViewById(R.id.rv_menu_list);
            adapter = new MenuAdapter(context);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            setOnClickListener(R.id.tv_menu_cancel);
        }

        @SuppressWarnings("unchecked")
        public Builder setList(List<?> data) {
            // The unchecked cast lets any list type in; the adapter only reads the elements and
            // shows them as text.
            adapter.setData((List<Object>) data);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setListener(OnListener<?> listener) {
            // Stored as OnListener<Object>, so onSelected receives adapter items without a
            // compile-time check against T.
            this.listener = (OnListener<Object>) listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Only the cancel view is registered for clicks; list taps arrive through onItemClick.
            if (view.getId() == R.id.tv_menu_cancel) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel(getDialog());
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            dismiss();
            if (listener != null) {
                // The item comes from the adapter at the tapped position, so it is the same object
                // that was passed in setList.
                listener.onSelected(getDialog(), position, adapter.getItem(position));
            }
        }
    }

    private static final class MenuAdapter extends AppAdapter<Object> {

        private MenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends AppViewHolder {

            private final TextView textView;

            private ViewHolder() {
                super(R.layout.menu_item);
                textView = findViewById(R.id.tv_menu_text);
            }

            @Override
            public void onBindView(int position) {
                // String.valueOf shows a null item as "null" rather than throwing.
                textView.setText(String.valueOf(getItem(position)));
            }
        }
    }

    public interface OnListener<T> {

        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * Empty by default, so callers only have to implement onSelected.
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
