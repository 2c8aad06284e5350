/*
 * Holds a list view of string items inside a drawer and reports taps to the host activity. The
 * host must implement the callbacks interface, which onAttach checks. The host must also call
 * setUp once the view exists so the drawer layout and toggle are known; until then closeMenu does
 * nothing, isDrawerOpen returns false and the options handler falls through to super. reloadMenu
 * stores the array, so items set before onCreateView are applied when the view is built. A tap
 * closes the drawer first, then passes the list position, unmapped, to the callback.
 */
package com.pelneren.remle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * Side menu of RemleActivity. The items are set by the activity with reloadMenu, and a tap passes
 * the raw list position to the host's NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The position is the row index in the adapter built from the last array given to reloadMenu,
     * so the host reads it against that same array.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach; selectItem skips the callback while it is null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Starts as an empty array, so onCreateView can hand the adapter an array even when reloadMenu
     * never ran.
     */
    private String[] items = new String[0];

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the interface, so a wrong host fails
            // at attach time rather than on the first tap.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button of the action bar opens the drawer through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast straight to ListView, and that same view is returned as the
        // fragment's view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.navigation_drawer_fragment, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // reloadMenu may have run before the view existed.
        reloadMenu(items);

        return mDrawerListView;
    }

    /**
     * fragmentId is the id of this fragment's container in the activity; closeDrawer and
     * isDrawerOpen use that view to pick which drawer to act on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registered as the drawer listener so the toggle's indicator follows the drawer's slide
        // and its open or closed state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // The indicator is synced once the activity has finished restoring its state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * A new adapter is built on every call; while the view is missing, only the array is kept.
     */
    public void reloadMenu(String[] items) {
        this.items = items;

        if (mDrawerListView != null) {
            mDrawerListView.setAdapter(new ArrayAdapter<String>(mDrawerListView.getContext(),
                    android.R.layout.simple_list_item_1, items));
        }
    }

    public void closeMenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        // The drawer starts closing before the host reacts to the choice.
        closeMenu();

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button when it toggles the drawer; any other item goes to
        // the normal fragment handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
