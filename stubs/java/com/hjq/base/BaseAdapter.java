// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.action.ResourcesAction;

/** A RecyclerView adapter whose holders bind themselves and report item clicks. */
public abstract class BaseAdapter<VH extends BaseAdapter.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ResourcesAction {

    private final Context context;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(holder);
        }
        holder.onBindView(position);
    }

    /**
     * This stub takes a listener at any time and rebinds every row to apply it. The library's
     * adapter throws when a listener is set after it is attached to a RecyclerView.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        notifyDataSetChanged();
    }

    /** The layout manager set on a RecyclerView that has none when this adapter is attached. */
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager manager = generateDefaultLayoutManager(context);
            if (manager != null) {
                recyclerView.setLayoutManager(manager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(@LayoutRes int id) {
            this(LayoutInflater.from(getContext()).inflate(id, getRecyclerView(), false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(recyclerView, view, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
