/*
 * Base list adapter that prepares a LayoutInflater and an ImageLoader for subclasses; its own
 * members describe an empty list, so subclasses override getCount, getItem, getItemId and getView.
 */
package com.pelneren.remle.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelneren.remle.util.utils.ImageLoader;

public class LazyAdapter extends BaseAdapter{

    protected Activity activity;
    protected ImageLoader imageLoader;
    /**
     * Static, so all instances share one inflater and each new construction replaces it with the
     * latest activity's.
     */
    protected static LayoutInflater inflater = null;


    public LazyAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater)this.activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built on the application context rather than the activity.
        imageLoader=new ImageLoader(this.activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return convertView;
    }
}
