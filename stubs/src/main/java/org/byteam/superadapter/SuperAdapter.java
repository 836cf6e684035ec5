// Stand-in for org.byteam.superadapter.SuperAdapter (SuperAdapter 3.6.x by byteam), which no registry
// serves: a single-layout RecyclerView adapter over a List. Only the members the app calls are here.
package org.byteam.superadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {

    private final Context context;
    private final List<T> items;
    private final int layoutResId;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public List<T> getData() {
        return items;
    }

    /**
     * Binds one row; layoutPosition is the row's adapter position.
     */
    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and the one layout is always inflated; the library can choose a
        // layout per type through IMulItemViewType.
        return new SuperViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBind(holder, getItemViewType(position), position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
