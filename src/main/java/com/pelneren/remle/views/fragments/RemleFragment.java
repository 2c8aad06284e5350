package com.pelneren.remle.views.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelneren.remle.RemleActivity;

/**
 * Base of every screen shown in RemleActivity. act is the host activity; screens that hide the
 * back item or the envelope do it after calling super.onActivityCreated.
 */
public abstract class RemleFragment extends Fragment {

    protected RemleActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RemleActivity) {
            act = (RemleActivity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = (RemleActivity) getActivity();

        act.showMenuBack(true);
        act.showMenuMsg(true);
    }
}
