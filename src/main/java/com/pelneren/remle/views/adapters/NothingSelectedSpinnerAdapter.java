/*
 * Wraps another SpinnerAdapter and puts a placeholder row in front of its items, so a spinner can
 * show a prompt before anything is picked. Every position above 0 is shifted down by EXTRA and
 * passed to the wrapped adapter; position 0 is answered here, with a view inflated from
 * nothingSelectedLayout showing the textSelect string resource. Data-set observers are registered
 * on the wrapped adapter, so its changes reach the spinner directly.
 */
package com.pelneren.remle.views.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    protected static final int EXTRA = 1;
    protected SpinnerAdapter adapter;
    protected Context context;
    protected int nothingSelectedLayout;
    protected int nothingSelectedDropdownLayout;
    protected LayoutInflater layoutInflater;
    protected int textSelect;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout,
                                         Context context, int textSelect) {
        // -1 means no dropdown layout, so the placeholder row in the open list becomes an empty
        // View.
        this(adapter, nothingSelectedLayout, -1, context, textSelect);
    }

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout,
                                         int nothingSelectedDropdownLayout, Context context, int textSelect) {
        this.adapter = adapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        this.textSelect = textSelect;
        layoutInflater = LayoutInflater.from(context);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getNothingSelectedView(parent);}
        else {
            // convertView is not handed on because, with a single view type, a recycled view may
            // be the placeholder layout rather than one of the wrapped adapter's rows.
            return adapter.getView(position - EXTRA, null, parent);
        }
    }

    protected View getNothingSelectedView(ViewGroup parent) {
        View view = layoutInflater.inflate(nothingSelectedLayout, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // textSelect is a string resource id, so setText(int) looks the text up.
        text.setText(textSelect);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return nothingSelectedDropdownLayout == -1 ? new View(context)
                    : getNothingSelectedDropdownView(parent);}
        else{
            return adapter.getDropDownView(position - EXTRA, null, parent);
        }
    }

    protected View getNothingSelectedDropdownView(ViewGroup parent) {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter gives 0, so no placeholder appears either; 3 wrapped items give
        // 4.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public long getItemId(int position) {
        // The placeholder gets id -1; position 2 returns the wrapped adapter's id for its item 1.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is disabled, so the placeholder cannot be picked from the dropdown; hence
        // areAllItemsEnabled is false.
        return position != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
