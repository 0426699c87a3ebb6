/*
 * Keeps the rows in a list and serves them to the adapter view. addItem and clearItem change the
 * list and then call notifyDataSetChanged so attached views redraw. getList returns the live list,
 * so callers that edit it directly must notify on their own.
 */
package com.galvedex.btbattery.Adapter.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over an ArrayList; subclasses only bind the rows in getView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    protected Activity mContext;
    protected List<T> mList = new ArrayList<>();

    public ArrayListAdapter(Activity context) {
        mContext = context;
    }

    public void addItem(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void clearItem() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever items are removed or the list is
        // cleared.
        return position;
    }
}
