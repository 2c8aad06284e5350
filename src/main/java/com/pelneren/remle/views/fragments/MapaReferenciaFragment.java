/*
 * Shows the map for a single reference, named by the code given to newInstance, with a contact
 * panel for the delegation picked on it. onCreate reads the code from the arguments, and
 * onActivityCreated looks the reference up through ReferenciaController, fills two header
 * TextViews and hands the map fragment a MapRemleRefDistRefCallback built with the reference's
 * refCode and this fragment. A missing code or an unknown reference goes to errorExit, which shows
 * an error and launches InicialFragment. Selections then reach onDelegacionSelected, which fills
 * and fades the panel and sets delegSelected for onClick to use.
 */
package com.pelneren.remle.views.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.pelneren.remle.R;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.maps.DelegacionInfoBuilder;
import com.pelneren.remle.maps.MapRemleRefDistRefCallback;
import com.pelneren.remle.maps.OnDelegacionSelected;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;

public class MapaReferenciaFragment extends RemleFragment implements OnDelegacionSelected, View.OnClickListener {


    /**
     * This instance's inflated layout, kept so a recreated view can detach it from its former
     * parent.
     */
    private View view;
    /**
     * Built only when the reference is found, from its refCode; showAnimate uses it to set the
     * map's bottom padding.
     */
    private MapRemleRefDistRefCallback mapCallBack;
    private DelegacionInfoBuilder delegacionInfoBuilder;
    private View delegacionInfo;
    private Delegacion delegSelected;
    /**
     * Code read from the "referencia" argument in onCreate and used to look up ref.
     */
    private String referreciaCode;
    /**
     * The reference found for referreciaCode; if the lookup gives null, onActivityCreated calls
     * errorExit and sets up nothing else.
     */
    private Referencia ref;


    public static MapaReferenciaFragment newInstance(String referencia) {
        // The code goes into the arguments bundle under "referencia", the same key onCreate reads
        // back.
        MapaReferenciaFragment fragment = new MapaReferenciaFragment();
        Bundle args = new Bundle();
        args.putString("referencia", referencia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is created through newInstance.
        referreciaCode = getArguments().getString("referencia");
        if (referreciaCode == null) {
            // A missing code shows the generic error dialog, clears the search and launches
            // InicialFragment.
            errorExit();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only one parent is allowed per view, so the kept view is removed from its old one first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // An InflateException is swallowed, and the previously kept view, or null on the first
        // call, is returned.
        try {
            view = inflater.inflate(R.layout.mapa_distribucion_referencia_fragment, container, false);

        } catch (InflateException e) {

        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the lookup, whether or not the reference is found.
        act.showMenuMsg(false);
        // Looked up through act rather than this fragment's view, so both TextViews must be
        // reachable from the activity's view hierarchy.
        TextView txId = act.findViewById(R.id.mapa_text_id_ref);
        TextView txRef = act.findViewById(R.id.mapa_text_name_ref);
        ref = ReferenciaController.getInstance().getReferencia(referreciaCode);
        if (ref != null) {
            mapCallBack = new MapRemleRefDistRefCallback(act, ref.refCode, this);
            // Searched for first in this fragment's manager, then in its child manager; if neither
            // holds it, the callback is never registered and no selection arrives.
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapa_distr);
            if (fragment == null)
                fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapa_distr);
            if (fragment != null)
                fragment.getMapAsync(mapCallBack);

            // The header shows the reference's formatted code and its name.
            txId.setText(ref.getFormatCode());
            txRef.setText(ref.name);

            delegacionInfoBuilder = new DelegacionInfoBuilder(getContext());
            // Built once and reused; each selection only refills it through loadDelegacion.
            delegacionInfo = delegacionInfoBuilder.getInfoView();
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules pin the panel to the bottom center over the map.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            ((RelativeLayout) getView().findViewById(R.id.mapa_layout)).addView(delegacionInfo,
                    layoutParams);
            // Rather than an immediate setAlpha(0), the newly added panel fades to alpha 0 over
            // 500 ms and then stays hidden until the first selection.
            hideAnimate(delegacionInfo);
        } else {
            errorExit();
        }
    }

    /**
     * Shows the generic error dialog, clears the controller's search with resetSearch and launches
     * a new InicialFragment through Utils.launchFragment; called both for a missing code and for
     * an unknown reference.
     */
    private void errorExit() {
        String title = act.getString(R.string.msg_error);
        String msg = act.getString(R.string.msg_generic);
        String button = act.getString(R.string.msg_ok);
        DialogsUtils.showDialog(act, title, msg, button);
        ReferenciaController.getInstance().resetSearch();
        Utils.launchFragment(new InicialFragment(), act);
    }


    @Override
    public void onDelegacionSelected(Delegacion select) {
        // Null means the selection was cleared. The panel fades out, and its buttons, still there
        // at alpha 0, act on no delegation.
        if (select == null) {
            hideAnimate(delegacionInfo);
            this.delegSelected = null;
        } else {
            // Rebuilt only if onActivityCreated has not set the panel.
            if (delegacionInfo == null)
                delegacionInfo = delegacionInfoBuilder.getInfoView();
            // Filled before the fade-in, with this fragment handed over so the panel's buttons
            // reach onClick by their ids.
            delegacionInfoBuilder.loadDelegacion(delegacionInfo, select, this);
            showAnimate(delegacionInfo);
            this.delegSelected = select;
        }
    }

    @Override
    public void onClick(View view) {

        // Every case acts only while delegSelected is set, so clicks on the hidden panel after the
        // selection is cleared do nothing.
        switch (view.getId()) {

            case R.id.mapa_whatsapp:
                if (delegSelected != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + delegSelected.whatsapp));
                    // With no app able to handle the intent, the error dialog is shown instead,
                    // since startActivity would throw ActivityNotFoundException.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        String title = act.getString(R.string.msg_error);
                        String msg = act.getString(R.string.msg_error_no_app);
                        String button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, msg, button);
                    }
                }
                break;
            case R.id.mapa_email:
                if (delegSelected != null) {
                    // ACTION_SENDTO with a bare "mailto:" URI limits the choice to e-mail apps,
                    // and EXTRA_EMAIL carries the recipient as a one-element String array.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{delegSelected.email});
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        String title = act.getString(R.string.msg_error);
                        String msg = act.getString(R.string.msg_error_no_app);
                        String button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, msg, button);
                    }
                }
                break;
            case R.id.mapa_phone:
                if (delegSelected != null) {
                    // ACTION_DIAL only fills the number into the dialer, so no call is placed and
                    // no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + delegSelected.telephone));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        String title = act.getString(R.string.msg_error);
                        String msg = act.getString(R.string.msg_error_no_app);
                        String button = act.getString(R.string.msg_ok);
                        DialogsUtils.showDialog(act, title, msg, button);
                    }
                }
                break;
        }
    }

    /**
     * Anima la aparicion del marcado con los datos de la delegacion seleccionada
     */
    private void showAnimate(final View v) {

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);

        // Fades in over 500 ms; onAnimationEnd sets alpha 1 again so the panel ends fully opaque.
        v.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

        // Both measure specs are 0, which means UNSPECIFIED, so the measured height is the panel's
        // natural height, passed on as the map's bottom padding; hiding the panel leaves that
        // padding as it is.
        delegacionInfo.measure(0, 0);
        mapCallBack.setPaddingBottom(delegacionInfo.getMeasuredHeight());
    }

    /**
     * oculta el maracdo con la informacion de la delegacion seleccionada
     */
    private void hideAnimate(final View v) {
        // Fades to alpha 0 over 500 ms and leaves the panel and its buttons in the layout.
        v.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
    }


}
