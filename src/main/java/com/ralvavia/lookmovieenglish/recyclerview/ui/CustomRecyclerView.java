/*
 * Shows header views ahead of an adapter's rows by wrapping the adapter in setAdapter.
 * addHeaderView stores the headers, and the wrapper reads them. The wrapper gives each header its
 * own view type and shifts every change that the inner adapter reports by the header count. When a
 * grid is the layout manager at the time setAdapter runs, a span lookup lets chosen headers fill a
 * whole row.
 */
package com.ralvavia.lookmovieenglish.recyclerview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views above the adapter's rows. The adapter set is wrapped, so
 * adapter positions count the headers first (row i of the adapter is position headers + i).
 * Add the headers before setAdapter.
 */
public class CustomRecyclerView extends RecyclerView {
    /**
     * Header n gets view type TYPE_HEADER_BASE - n, so the first header is -1000 and the second is
     * -1001.
     */
    private static final int TYPE_HEADER_BASE = -1000;
    private final List<View> headers = new ArrayList<>();
    /**
     * Runs parallel to headers: entry n says whether header n fills a whole grid row.
     */
    private final List<Boolean> fullSpan = new ArrayList<>();

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a header; isFullSpan makes it take a whole row of a grid. */
    public void addHeaderView(View view, boolean isFullSpan) {
        headers.add(view);
        fullSpan.add(isFullSpan);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A null adapter, or an adapter set with no headers, is used as is, and its positions are
        // then the list positions.
        if (adapter == null || headers.isEmpty()) {
            super.setAdapter(adapter);
            return;
        }
        final HeaderAdapter wrapper = new HeaderAdapter(adapter);
        // The lookup is installed only if the grid is already the layout manager when this runs.
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Full-span headers take every span; other headers and all adapter rows take
                    // one. With 3 spans and one full-span header, position 0 fills a row and
                    // positions 1 to 3 share the next row.
                    return position < headers.size() && fullSpan.get(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setAdapter(wrapper);
    }

    private static class HeaderHolder extends ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        HeaderAdapter(Adapter inner) {
            this.inner = inner;
            // Keeps the wrapper in step with the inner adapter by moving each range past the
            // headers. With one header, an insert of 2 rows at inner position 0 becomes positions
            // 1 and 2.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + headers.size(), count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, @Nullable Object payload) {
                    notifyItemRangeChanged(start + headers.size(), count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + headers.size(), count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + headers.size(), count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // A move is not shifted; the whole list is refreshed instead.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // A distinct type for each header stops RecyclerView from reusing one header's holder
            // for another header.
            if (position < headers.size()) {
                return TYPE_HEADER_BASE - position;
            }
            return inner.getItemViewType(position - headers.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Maps the type back to a header index, so -1001 gives 1; types outside the header
            // range go to the inner adapter.
            if (viewType <= TYPE_HEADER_BASE && TYPE_HEADER_BASE - viewType < headers.size()) {
                View header = headers.get(TYPE_HEADER_BASE - viewType);
                // A view can have only one parent, so a header that is still attached elsewhere is
                // detached before it is reused.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return new HeaderHolder(header);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header holders need no binding; adapter rows are bound at their own index, which is
            // position minus the header count.
            if (!(holder instanceof HeaderHolder)) {
                inner.onBindViewHolder(holder, position - headers.size());
            }
        }
    }
}
