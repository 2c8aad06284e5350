/*
 * Shows a Google map of delegations with a contact panel for the one picked on it.
 * onActivityCreated hands a MapRemleDistribucionCallback, built with this fragment as its
 * selection listener, to the map fragment, then adds the panel from DelegacionInfoBuilder to the
 * layout at alpha 0. Selections arrive through onDelegacionSelected, which fills the panel, fades
 * it in or out and records the chosen delegation in delegSelected. onClick then opens WhatsApp,
 * e-mail or the dialer for that delegation. mapCallBack, delegacionInfoBuilder and delegacionInfo
 * are set in onActivityCreated, so that method must run before any selection is handled.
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

import com.google.android.gms.maps.SupportMapFragment;
import com.pelneren.remle.R;
import com.pelneren.remle.maps.DelegacionInfoBuilder;
import com.pelneren.remle.maps.MapRemleDistribucionCallback;
import com.pelneren.remle.maps.OnDelegacionSelected;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.util.DialogsUtils;

public class MapaDistribucionFragment extends RemleFragment implements OnDelegacionSelected, View.OnClickListener {


    /**
     * This instance's inflated layout, kept so a recreated view can detach it from its former
     * parent.
     */
    private View view;
    /**
     * Created in onActivityCreated; showAnimate also uses it to pass the panel's height on as map
     * bottom padding.
     */
    private MapRemleDistribucionCallback mapCallBack;
    private DelegacionInfoBuilder delegacionInfoBuilder;
    /**
     * The contact panel; once added to the layout it stays there, and only its alpha changes.
     */
    private View delegacionInfo;
    /**
     * Delegation whose contact data onClick uses; while it is null every contact button does
     * nothing.
     */
    private Delegacion delegSelected;


    public static MapaDistribucionFragment newInstance() {
        return new MapaDistribucionFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the kept view is detached before it can be handed
        // out again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed, and the method then returns whatever view held before,
        // which is null on the first call.
        try {
            view = inflater.inflate(R.layout.mapa_distribucion_fragment, container, false);

        } catch (InflateException e) {

        }

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mapCallBack = new MapRemleDistribucionCallback(act, this);
        // The map fragment is searched for in this fragment's own manager first, then in its child
        // manager; if neither has it, getMapAsync is never called and no selection will arrive.
        SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapa_distr);
        if (fragment == null)
            fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapa_distr);
        if (fragment != null)
            fragment.getMapAsync(mapCallBack);

        delegacionInfoBuilder = new DelegacionInfoBuilder(getContext());
        // Built once here and reused for every selection; loadDelegacion only refills it.
        delegacionInfo = delegacionInfoBuilder.getInfoView();

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These rules pin the panel to the bottom center over the map.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Starting at alpha 0 keeps the panel invisible until the first selection fades it in.
        delegacionInfo.setAlpha(0f);
        ((RelativeLayout) getView().findViewById(R.id.mapa_layout)).addView(delegacionInfo,
                layoutParams);

    }


    @Override
    public void onDelegacionSelected(Delegacion select) {
        // Null means the selection was cleared. The panel fades out, and its buttons, still there
        // at alpha 0, act on no delegation.
        if (select == null) {
            hideAnimate(delegacionInfo);
            this.delegSelected = null;
        } else {
            // Rebuilt only if onActivityCreated has not yet set the panel.
            if (delegacionInfo == null)
                delegacionInfo = delegacionInfoBuilder.getInfoView();
            // The panel is filled before it fades in, and this fragment is handed over so that the
            // panel's buttons reach onClick by their ids.
            delegacionInfoBuilder.loadDelegacion(delegacionInfo, select, this);
            showAnimate(delegacionInfo);
            this.delegSelected = select;
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.mapa_whatsapp:
                if (delegSelected != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + delegSelected.whatsapp));
                    // resolveActivity returns null when no installed app handles the intent; the
                    // dialog replaces startActivity, which would throw ActivityNotFoundException.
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
                    // ACTION_SENDTO with a bare "mailto:" URI is offered only to e-mail apps, and
                    // the recipient travels in EXTRA_EMAIL, which takes a String array.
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
                    // ACTION_DIAL opens the dialer with the number filled in and places no call,
                    // so no call permission is needed.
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

        // Fades to full opacity over 500 ms; onAnimationEnd sets alpha 1 again so the panel ends
        // fully opaque.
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
        // Measure specs of 0 mean UNSPECIFIED, so the panel reports its natural height, which
        // becomes the map's bottom padding; hideAnimate leaves that padding unchanged.
        delegacionInfo.measure(0, 0);
        mapCallBack.setPaddingBottom(delegacionInfo.getMeasuredHeight());
    }

    /**
     * oculta el maracdo con la informacion de la delegacion seleccionada
     */
    private void hideAnimate(final View v) {
        // Fades to alpha 0 over 500 ms without removing the panel from the layout.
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
