/*
 * Shows the detail of one product reference, chosen by a code passed to newInstance: title, name,
 * origin badge, a picture carousel or 360 spin, prices and quantity offers, lot size, an optional
 * PDF and a quantity picker that adds to the cart. onCreate resolves the reference from
 * ReferenciaController, onActivityCreated binds the views and reads the user, and each onStart
 * fills the screen and starts background tasks whose callbacks check isAdded before touching
 * views. The lot task must finish before initializeInfo, because qtyLot governs how recalculateQty
 * rounds and prices qty. The carousel and spin are Handler loops gated by the imageVistasRunning
 * and running360 flags, and the +/- buttons repeat through their own Handler while held.
 */
package com.pelneren.remle.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelneren.remle.PDFRembleActivity;
import com.pelneren.remle.R;
import com.pelneren.remle.RemleActivity;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.LineCistella;
import com.pelneren.remle.models.Oferta;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.tasks.BestPricesTask;
import com.pelneren.remle.tasks.CheckSession;
import com.pelneren.remle.tasks.ExistPdfTask;
import com.pelneren.remle.tasks.LoadCistellaTask;
import com.pelneren.remle.tasks.LotsTask;
import com.pelneren.remle.tasks.UpdateLineCistellaTask;
import com.pelneren.remle.util.Constants;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.URLImagesGenerator;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.util.utils.DownloadFile;
import com.pelneren.remle.views.custom.TextViewSameHeightWidth;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click listener for every tappable view, and onClick dispatches on the view id.
 */
public class ReferenciaFragment extends RemleFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the reference code and onCreate reads it back.
     */
    private static final String ARG_PARAM_REF = "referencia";

    /**
     * Resolved in onCreate and replaced by the controller's copy after the price or lot task
     * reports OK, so later reads use the controller's current object.
     */
    private Referencia ref;
    private Usuari user;
    /**
     * Quantity shown in the picker. It starts at 1, is replaced by a matching cart line in
     * initializeInfo and is kept a multiple of qtyLot by recalculateQty, so with lots of 6 the
     * starting 1 shows as 6.
     */
    private int qty = 1;
    /**
     * Lot size that each +/- step moves qty by. It stays 0 until cargaBotonCarro sets it, and is
     * set to 1 for a not-for-sale reference, no lots, a zero lot count or a failed lot task.
     */
    private int qtyLot;
    /**
     * Written in the price task's doInBackground and read in its onPostExecute, which runs after
     * it.
     */
    private boolean existPDF = false;

    private ImageView imgReferencia;
    private TextView txtRefCli;
    private TextView txtPrice;
    private TextView txtQty;
    private TextView txtTitle;
    private TextView txtName;

    private LinearLayout info;
    private ProgressBar loading;

    private Button butPdf;
    private ProgressBar loadingPdf;
    private FrameLayout layoutPDF;

    private Button butPack;
    private ProgressBar loadingPack;
    private FrameLayout layoutPack;

    private Button butCart;
    private TextViewSameHeightWidth butOfer;
    private LinearLayout ofertas;
    private ProgressBar ofertaLoading;
    private LinearLayout ofertaInfo;

    private TextView txtPVP;
    private TextView txtOfers;
    private TextView txtGasTaxes;
    private ImageView imgTipoOrigen;

    /**
     * Index of the view shown in imgReferencia, handed to ImageFragment when the image is tapped.
     */
    private int imageIndex = 0;
    private ImageView page1, page2, page3;
    private ImageView img360;
    private LinearLayout pager;
    /**
     * Carousel gate: onPause, a page-dot tap or starting the spin clears it, which ends the
     * carousel at its next tick.
     */
    private boolean imageVistasRunning = true;
    /**
     * Spin gate, checked by the spin runnable before each frame.
     */
    private boolean running360 = false;
    /**
     * Current spin frame, 0 to 11; it is not reset between spins, so a new spin continues from the
     * frame where the last one stopped.
     */
    private int imageIndex360 = 0;
    /**
     * One for each loop, so starting a loop again first drops the tick its former run still has
     * pending.
     */
    private final Handler handlerVistas = new Handler();
    private final Handler handler360 = new Handler();

    /**
     * Keeps the code in the arguments bundle, which the system restores when it recreates the
     * fragment.
     */
    public static ReferenciaFragment newInstance(String referencia) {
        ReferenciaFragment fragment = new ReferenciaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_REF, referencia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.referencia_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the bundle set by newInstance; a null code leaves ref null and leads to
        // errorExit.
        String refCode = getArguments().getString(ARG_PARAM_REF);

        if (refCode != null) {
            ref = ReferenciaController.getInstance().getReferencia(refCode);
        }

        if (ref == null) {
            errorExit(R.string.msg_generic);
        }
    }

    /**
     * Shows an error dialog with the given message, clears the current search in
     * ReferenciaController and replaces this screen with InicialFragment. act is filled from
     * getActivity when still empty; with no activity attached nothing happens, and onStart calls
     * it again while ref is null.
     */
    private void errorExit(int stringMsg) {
        if (act == null) {
            act = (RemleActivity) getActivity();
        }

        if (act != null) {
            String title = act.getString(R.string.msg_error);
            String cadena = act.getString(stringMsg);
            String button = act.getString(R.string.msg_ok);
            DialogsUtils.showDialog(act, title, cadena, button);
            ReferenciaController.getInstance().resetSearch();
            Utils.launchFragment(new InicialFragment(), act);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up in this fragment's own view: a leaving screen with the same ids (the
        // image viewer, a former detail) may still be attached.
        imgReferencia = getView().findViewById(R.id.det_imagen);
        img360 = getView().findViewById(R.id.img_360);
        page1 = getView().findViewById(R.id.img_page1);
        page2 = getView().findViewById(R.id.img_page2);
        page3 = getView().findViewById(R.id.img_page3);
        pager = getView().findViewById(R.id.pager);
        txtPrice = getView().findViewById(R.id.det_precio_neto_txt);
        txtQty = getView().findViewById(R.id.det_cantidad);
        txtTitle = getView().findViewById(R.id.det_title);
        txtRefCli = getView().findViewById(R.id.det_ref_cli);
        txtPVP = getView().findViewById(R.id.det_price_title);
        txtName = getView().findViewById(R.id.det_name);
        txtOfers = getView().findViewById(R.id.det_ofer);

        ofertas = getView().findViewById(R.id.det_oferta_layout);
        ofertaLoading = getView().findViewById(R.id.det_oferta_loading);
        ofertaInfo = getView().findViewById(R.id.det_oferta_layout_info);

        txtGasTaxes = getView().findViewById(R.id.det_impuestos_gas);
        imgTipoOrigen = getView().findViewById(R.id.det_tipo_origen);

        butPdf = getView().findViewById(R.id.det_but_pdf);
        loadingPdf = getView().findViewById(R.id.det_but_pdf_loading);
        layoutPDF = getView().findViewById(R.id.det_but_pdf_layout);

        butPack = getView().findViewById(R.id.det_but_pack);
        loadingPack = getView().findViewById(R.id.det_but_pack_loading);
        layoutPack = getView().findViewById(R.id.det_but_pack_layout);

        butOfer = getView().findViewById(R.id.det_but_oferta);
        butCart = getView().findViewById(R.id.det_but_carro);

        loading = getView().findViewById(R.id.det_loading);
        info = getView().findViewById(R.id.det_layout_info);

        // Each button gets its own LongPresButt, hence its own Handler and repeat runnables; a
        // touch listener is used so that holding the button keeps changing the quantity.
        getView().findViewById(R.id.det_but_cant_menos).setOnTouchListener(new LongPresButt());
        getView().findViewById(R.id.det_but_cant_mas).setOnTouchListener(new LongPresButt());

        imgReferencia.setOnClickListener(this);
        butPdf.setOnClickListener(this);
        butPack.setOnClickListener(this);
        butCart.setOnClickListener(this);
        getView().findViewById(R.id.det_but_disponibilitat).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.det_mas_info)).setOnClickListener(this);
        imgTipoOrigen.setOnClickListener(this);
        img360.setOnClickListener(this);

        page1.setOnClickListener(this);
        page2.setOnClickListener(this);
        page3.setOnClickListener(this);

        // Read once here; a null user means not logged in, which skips prices and offers and turns
        // the cart and more-info taps into a login prompt.
        user = UsuariController.getInstance().getUsuari();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags makes the carousel and spin runnables stop rescheduling at their
        // next tick, so no images keep loading while the screen is paused.
        imageVistasRunning = false;
        running360 = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enabled before cargarInformacionReferencia, whose putImagesReferencia starts a fresh
        // carousel; every start reloads prices, lots and images.
        imageVistasRunning = true;
        running360 = false;

        if (ref != null) {
            cargarInformacionReferencia();
        } else {
            errorExit(R.string.msg_generic);
        }
    }

    /**
     * Fills title, name, images and origin badge at once, then starts two independent tasks: the
     * price task for a logged-in user, or only a PDF check otherwise, and, through
     * cargaBotonCarro, the lot task. Their results may arrive in either order, and each callback
     * updates only its own views.
     */
    private void cargarInformacionReferencia() {
        if (ref != null) {
            txtTitle.setText(ref.getFormatCode());
            txtName.setText(ref.name);
            putImagesReferencia();

            imgTipoOrigen.setOnClickListener(this);
            // Only the three known origin codes get a badge; any other code hides it and removes
            // its tap, which would open the origin-type PDF.
            if (ref.tipoOrigen.equals("ORI")) {
                imgTipoOrigen.setImageResource(R.drawable.tipori_ori);
            } else if (ref.tipoOrigen.equals("OEM")) {
                imgTipoOrigen.setImageResource(R.drawable.tipori_oem);
            } else if (ref.tipoOrigen.equals("ADP")) {
                imgTipoOrigen.setImageResource(R.drawable.tipori_adp);
            } else {
                imgTipoOrigen.setOnClickListener(null);
                imgTipoOrigen.setVisibility(View.GONE);
            }
        }

        if (user != null) {
            // Requests the best prices for a quantity of 1. The PDF check runs in the same
            // background step, so one task reveals both the offers and the PDF button.
            new BestPricesTask(act, ref.refCode, 1, user) {
                @Override
                protected void onPreExecute() {
                    ofertaLoading.setVisibility(View.VISIBLE);
                    ofertaInfo.setVisibility(View.GONE);

                    butPdf.setVisibility(View.INVISIBLE);
                    loadingPdf.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = super.doInBackground(params);

                    existPDF = DownloadFile.exists(URLImagesGenerator.getUrlPdfReferencia(ref));
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    // The fragment may have left the screen while the task ran; its views and
                    // getString are then not touched.
                    if (isAdded()) {
                        loadingPdf.setVisibility(View.INVISIBLE);
                        if (existPDF) {
                            butPdf.setVisibility(View.VISIBLE);
                            butPdf.setOnClickListener(ReferenciaFragment.this);
                        } else {
                            layoutPDF.setVisibility(View.GONE);
                        }

                        if (result.equals("OK")) {
                            // Re-read from the controller so the preus and offers read below come
                            // from its current copy rather than the object held since onCreate.
                            ref = ReferenciaController.getInstance().getReferencia(ref.refCode);

                            if (ref.preus != null) {
                                txtRefCli.setText(ref.preus.refCli);

                                // The offers block appears only with at least one entry; a null or
                                // empty list hides it.
                                if (ref.preus.getOfertes() != null && ref.preus.getOfertes().size() > 0) {
                                    ofertaLoading.setVisibility(View.GONE);
                                    ofertaInfo.setVisibility(View.VISIBLE);
                                    ofertas.setVisibility(View.VISIBLE);
                                    butOfer.setOnClickListener(ReferenciaFragment.this);
                                    createOfers();
                                } else {
                                    ofertas.setVisibility(View.GONE);
                                }

                                // A positive gas amount reveals the extra-tax notice; nothing here
                                // hides it again.
                                if (ref.preus.gas > 0) {
                                    txtGasTaxes.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ofertas.setVisibility(View.GONE);
                            }
                        } else {
                            // Only network and timeout results get a dialog; any other failure
                            // just reveals the info block.
                            if (result.equals("NETWORK_ERROR")) {
                                String title = act.getString(R.string.msg_war);
                                String cadena = act.getString(R.string.msg_internet);
                                String button = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, cadena, button);
                            } else if (result.equals("TIMEOUT_ERROR")) {
                                String title = act.getString(R.string.msg_war);
                                String cadena = act.getString(R.string.msg_timeout);
                                String button = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, cadena, button);
                            }

                            info.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        }
                    }
                }
            }.execute();
        } else {
            // Without a user no prices are loaded, so the offers block is hidden and only the PDF
            // availability is checked.
            ofertas.setVisibility(View.GONE);

            new ExistPdfTask(URLImagesGenerator.getUrlPdfReferencia(ref)) {
                @Override
                protected void onPreExecute() {
                    loadingPdf.setVisibility(View.VISIBLE);
                    butPdf.setVisibility(View.INVISIBLE);
                }

                @Override
                protected void onPostExecute(Boolean existPdf) {
                    super.onPostExecute(existPdf);
                    if (isAdded()) {
                        loadingPdf.setVisibility(View.INVISIBLE);
                        if (existPdf) {
                            butPdf.setVisibility(View.VISIBLE);
                            butPdf.setOnClickListener(ReferenciaFragment.this);
                        } else {
                            layoutPDF.setVisibility(View.GONE);
                        }
                    }
                }
            }.execute();
        }
        // Started without waiting for the price task, so lots load in parallel with prices.
        cargaBotonCarro();
    }

    /**
     * Sets qtyLot and then calls initializeInfo, which depends on it. A not-for-sale reference
     * skips the lot request, uses a lot of 1 and greys the cart button, whose tap then shows the
     * no-sale dialog in onClick.
     */
    void cargaBotonCarro() {
        if (ref.noVenta) {
            qtyLot = 1;
            initializeInfo();
            butCart.setText(R.string.detail_anadir_cesta_no_venta);
            butCart.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_button_disabled));
            info.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            new LotsTask(act, ref.refCode) {
                @Override
                protected void onPreExecute() {
                    loadingPack.setVisibility(View.VISIBLE);
                    butPack.setVisibility(View.INVISIBLE);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    if (isAdded()) {
                        loadingPack.setVisibility(View.INVISIBLE);
                        if (result.equals("OK")) {
                            ref = ReferenciaController.getInstance().getReferencia(ref.refCode);

                            // A zero lot count is treated as 1 so recalculateQty never takes a
                            // modulo or step of zero. Example: cantLots 6 makes each +/- step move
                            // the quantity by 6.
                            if (ref.lots != null && ref.lots.hasLots) {
                                qtyLot = ref.lots.cantLots;
                                if (qtyLot == 0) {
                                    qtyLot = 1;
                                }
                                butPack.setVisibility(View.VISIBLE);
                            } else {
                                layoutPack.setVisibility(View.GONE);
                                qtyLot = 1;
                            }
                        } else {
                            qtyLot = 1;
                            layoutPack.setVisibility(View.GONE);
                        }
                        // Runs once qtyLot is final, on success and failure alike.
                        initializeInfo();
                    }
                }
            }.execute();
        }
    }

    /**
     * Seeds qty from the cart line for this reference, rounds it to the lot, shows the price and
     * PVP, and refreshes title, name and badge from the possibly re-read ref.
     */
    private void initializeInfo() {
        // Called again here after the earlier call in cargarInformacionReferencia. It restarts the
        // image loading and, for references with several views, the carousel loop.
        putImagesReferencia();

        if (CistellaController.getInstance().getCistella() != null) {
            ArrayList<LineCistella> lines = CistellaController.getInstance().getCistella().lines;

            if (lines != null) {
                // With several lines for the same code the last one wins; the double quantity is
                // truncated, so 2.7 becomes 2 before recalculateQty rounds it up to a whole lot.
                for (LineCistella line : lines) {
                    if (line.reference.equals(ref.refCode)) {
                        qty = (int) line.quantity;
                    }
                }
            }
        }

        recalculateQty();
        txtTitle.setText(ref.getFormatCode());
        txtName.setText(ref.name);

        String pvpTxt = getString(R.string.detail_ofer_pvp) + " ";
        // The Spanish locale gives a decimal comma, so a price of 12.5 shows as 12,50€; zero or
        // less shows --.
        if (ref.price > 0) {
            pvpTxt += String.format(new Locale("es"), " %1.2f€", ref.price);
        } else {
            pvpTxt += "--";
        }

        txtPVP.setText(pvpTxt);

        imgTipoOrigen.setOnClickListener(this);
        if (ref.tipoOrigen.equals("ORI")) {
            imgTipoOrigen.setImageResource(R.drawable.tipori_ori);
        } else if (ref.tipoOrigen.equals("OEM")) {
            imgTipoOrigen.setImageResource(R.drawable.tipori_oem);
        } else if (ref.tipoOrigen.equals("ADP")) {
            imgTipoOrigen.setImageResource(R.drawable.tipori_adp);
        } else {
            imgTipoOrigen.setOnClickListener(null);
            imgTipoOrigen.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the placeholder first so the former picture is not left while loading. Shows the 360
     * toggle and warms its frames when the reference has a spin, then shows either the single
     * image or the first of several views with page dots and, for more than one view, the
     * carousel.
     */
    private void putImagesReferencia() {
        imgReferencia.setImageResource(R.drawable.remle_item_background);
        if (ref.vista360) {
            img360.setVisibility(View.VISIBLE);
            preload360Images();
        } else {
            img360.setVisibility(View.GONE);
        }

        // vistas 0 means one fixed image at index 0, or the placeholder when the image code equals
        // Constants.NO_IMAGE.
        if (ref.vistas == 0) {
            if (ref.refCodImg.equals(Constants.NO_IMAGE)) {
                Picasso.get().load(R.drawable.remle_item_background).into(imgReferencia);
            } else {
                Picasso.get()
                        .load(URLImagesGenerator.getUrlImageReferencia(ref, 0))
                        .error(R.drawable.remle_item_background)
                        .into(imgReferencia);
            }

        } else {
            // There are three dots: vistas 1 shows one, 2 shows two, and 3 or more shows all
            // three.
            page1.setVisibility(View.VISIBLE);
            if (ref.vistas > 1) {
                page2.setVisibility(View.VISIBLE);
            }
            if (ref.vistas > 2) {
                page3.setVisibility(View.VISIBLE);
            }

            // Starts from the current imageIndex, so after a restart the carousel resumes at the
            // view last shown.
            loadImage(imageIndex);

            // Carousel with one view every 2000 ms, wrapping with % vistas. For vistas = 3 the
            // index goes 0 → 1 → 2 → 0. The loop ends for good the first time it sees
            // imageVistasRunning false; setting the flag back does not restart it. A former loop's
            // pending tick is dropped, so only one loop runs.
            if (ref.vistas > 1) {
                handlerVistas.removeCallbacksAndMessages(null);
                handlerVistas.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(imageVistasRunning) {
                            imageIndex += 1;
                            imageIndex = imageIndex % ref.vistas;

                            loadImage(imageIndex);
                            handlerVistas.postDelayed(this, 2000);
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Also records the index so a tap on the image opens ImageFragment at this view. All dots are
     * cleared before one is marked; for an index of 3 or more none is marked, as there are three
     * dots.
     */
    private void loadImage(int index) {
        imageIndex = index;

        Picasso.get()
               .load(URLImagesGenerator.getUrlImageReferencia(ref, index))
               .error(R.drawable.remle_item_background)
               .into(imgReferencia);

        page1.setImageResource(R.drawable.ic_round_empty);
        page2.setImageResource(R.drawable.ic_round_empty);
        page3.setImageResource(R.drawable.ic_round_empty);

        if (index == 0) {
            page1.setImageResource(R.drawable.ic_round_icon);
        }
        if (index == 1) {
            page2.setImageResource(R.drawable.ic_round_icon);
        }
        if (index == 2) {
            page3.setImageResource(R.drawable.ic_round_icon);
        }
    }

    /**
     * Shows the current spin frame in the main image view, with the placeholder if it fails to
     * load.
     */
    private void loadImage360(int index) {
        Picasso.get()
               .load(URLImagesGenerator.getUrlImgReferencia360(ref, imageIndex360))
               .error(R.drawable.remle_item_background)
               .into(imgReferencia);
    }

    /**
     * Queues all 12 frames with fetch, which downloads into Picasso's cache without a target, so
     * the spin can show them without waiting on each download.
     */
    private void preload360Images() {
        for(int i = 0; i < 12; i++) {
            Picasso.get()
                    .load(URLImagesGenerator.getUrlImgReferencia360(ref, i))
                    .error(R.drawable.remle_item_background)
                    .fetch();
        }
    }

    /**
     * Ends the spin: the toggle icon and page dots come back, and since the carousel loop ended
     * when its flag was cleared, putImagesReferencia starts a new one and reloads the current
     * view.
     */
    private void stopRunning360() {
        img360.setImageResource(R.drawable.remle_360_open);
        pager.setVisibility(View.VISIBLE);
        running360 = false;
        imageVistasRunning = true;

        putImagesReferencia();
    }

    /**
     * Clearing imageVistasRunning ends the carousel at its next tick, so the two loops do not both
     * write to the main image, and the dots are hidden while frames change.
     */
    private void startRunning360() {
        running360 = true;
        imageVistasRunning = false;
        img360.setImageResource(R.drawable.remle_360_close);
        pager.setVisibility(View.INVISIBLE);

        // One frame every 500 ms over 12 frames, wrapping with % 12, so a full turn takes 6 s. A
        // former spin's pending tick is dropped, so only one spin runs.
        handler360.removeCallbacksAndMessages(null);
        handler360.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (running360) {
                    imageIndex360 += 1;
                    imageIndex360 = imageIndex360 % 12;

                    loadImage360(imageIndex360);
                    handler360.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.det_but_pdf:
                // The PDF viewer gets the reference's PDF address in the url extra.
                Intent intent = new Intent(act, PDFRembleActivity.class);
                intent.putExtra("url", URLImagesGenerator.getUrlPdfReferencia(ref));
                startActivity(intent);
                break;
            case R.id.det_mas_info:
                // More information needs a logged-in user; otherwise a non-cancelable dialog
                // offers to close it or go to login.
                if (user != null) {
                    Utils.launchFragment(MasInformacionFragment.newInstance(ref.refCode), act);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setMessage(act.getString(R.string.detail_msg_error_user));
                    builder.setTitle(act.getString(R.string.msg_caution));
                    builder.setCancelable(false);
                    builder.setPositiveButton(act.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(act.getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.launchFragment(new LoginFragment(), act);
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.det_imagen:
                // Ignored while spinning, since imageIndex then does not match the frame shown.
                if (!running360) {
                    Utils.launchFragment(ImageFragment.newInstance(ref.refCode, imageIndex), act);
                }
                break;
            // Opens the same availability map as the availability button.
            case R.id.leyenda_mapa:
                Utils.launchFragment(MapaReferenciaFragment.newInstance(ref.refCode), act);
                break;
            case R.id.det_but_disponibilitat:
                Utils.launchFragment(MapaReferenciaFragment.newInstance(ref.refCode), act);
                break;
            case R.id.det_but_carro:
                // Order matters: a not-for-sale reference shows its dialog even for a logged-in
                // user; only a saleable reference with a user goes on to afegirCompra, and anyone
                // else gets the login prompt.
                if (ref.noVenta) {
                    DialogsUtils.showNoVenta(act, this);
                } else if (user != null) {
                    afegirCompra();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setMessage(act.getString(R.string.detail_msg_error_user));
                    builder.setTitle(act.getString(R.string.msg_caution));
                    builder.setCancelable(false);
                    builder.setPositiveButton(act.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(act.getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.launchFragment(new LoginFragment(), act);
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.det_but_oferta:
                DialogsUtils.showSimbolsLegend(act, Constants.LEYENDA_OFERTAS_CANTIDAD);
                break;
            case R.id.det_tipo_origen:
                // Opens the general origin-type information PDF, which is the same for every
                // reference.
                Intent intentOri = new Intent(act, PDFRembleActivity.class);
                intentOri.putExtra("url", "http://docs.example:10088/IMATGES/TIPORI/INFO.pdf");
                startActivity(intentOri);
                break;
            case R.id.det_but_pack:
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                // The message shows the lot size set by cargaBotonCarro.
                builder.setMessage(act.getString(R.string.detail_pack_info, qtyLot));
                builder.setTitle(act.getString(R.string.msg_caution));
                builder.setPositiveButton(act.getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
            case R.id.img_page1:
                // Tapping a dot stops the carousel until putImagesReferencia runs again, and jumps
                // straight to that view.
                imageVistasRunning = false;
                loadImage(0);
                break;
            case R.id.img_page2:
                imageVistasRunning = false;
                loadImage(1);
                break;
            case R.id.img_page3:
                imageVistasRunning = false;
                loadImage(2);
                break;
            case R.id.img_360:
                // The 360 button alternates between starting and stopping the spin.
                if (running360) {
                    stopRunning360();
                } else {
                    startRunning360();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rounds qty up to a whole number of lots, then picks the unit price: the base price, replaced
     * by the preus price when present, then by any cheaper offer whose minimum quantity qty
     * reaches. Example: lot 6 and qty 7 give 7 % 6 = 1, so qty becomes (1 + 1) × 6 = 12; with a
     * preus price of 10 and offers of 8.50 from 5 units and 7 from 10 units, 12 units show 7,00€.
     * qty 0 stays 0, and a price of 0 shows --.
     */
    private void recalculateQty() {
        double precio = ref.price;

        // Round the quantity up to a whole number of lots
        if ((qty % qtyLot) != 0) {
            qty = (qty / qtyLot + 1) * qtyLot;
        }

        if (ref.preus != null) {
            precio = ref.preus.price;

            if (ref.preus.getOfertes() != null) {
                for (Oferta oferta : ref.preus.getOfertes()) {
                    // Each offer is checked on its own, so their order does not matter and the
                    // lowest qualifying price wins.
                    if (qty >= oferta.qty && precio > oferta.price) {
                        precio = oferta.price;
                    }
                }
            }
        }

        if (precio == 0) {
            txtPrice.setText("--");
        } else {
            txtPrice.setText(String.format(new Locale("es"), "%1.2f€", precio));
        }
        txtQty.setText(String.valueOf(qty));
    }

    /**
     * Builds one line per offer, joined by newlines, from the detail_ofer_qty string with the
     * quantity cut to int and the price formatted with a decimal comma, such as 5 and 8,50.
     */
    private void createOfers() {
        String text = "";
        for (Oferta oferta : ref.preus.getOfertes()) {
            if (text.length() > 0) {
                text += "\n";
            }
            String str = String.format(new Locale("es"), "%1.2f", oferta.price);
            text += getString(R.string.detail_ofer_qty, (int) oferta.qty, str);
        }
        txtOfers.setText(text);
    }

    // Keeps changing the quantity by one lot every 500 ms while a +/- button is held down
    private class LongPresButt implements View.OnTouchListener {
        /**
         * Created on the main thread while views are bound, so its runnables run there and
         * runOnUiThread below runs recalculateQty at once.
         */
        private Handler handler = new Handler();

        private Runnable runnablePlus = new Runnable() {
            @Override
            public void run() {
                // Each repeat adds one lot; the first step was applied on ACTION_DOWN, so holding
                // for 1.2 s gives three steps in all.
                qty += qtyLot;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recalculateQty();
                    }
                });
                handler.postDelayed(this, 500);
            }
        };

        private Runnable runnableMinus = new Runnable() {
            @Override
            public void run() {
                // Since recalculateQty leaves qty a multiple of qtyLot, subtracting one lot from a
                // positive qty cannot take it below zero.
                if (qty > 0) {
                    qty -= qtyLot;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recalculateQty();
                    }
                });
                handler.postDelayed(this, 500);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();

            switch (action) {
                // The first step is applied on touch, and the repeat follows after 500 ms.
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.det_but_cant_menos) {
                        if (qty > 0) {
                            qty -= qtyLot;
                        }
                        recalculateQty();
                        handler.postDelayed(runnableMinus, 500);
                    } else if (view.getId() == R.id.det_but_cant_mas) {
                        qty += qtyLot;
                        recalculateQty();
                        handler.postDelayed(runnablePlus, 500);
                    }
                    break;
                // Releasing the button, or a cancelled gesture, removes that button's pending
                // repeat.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (view.getId() == R.id.det_but_cant_menos) {
                        handler.removeCallbacks(runnableMinus);
                    } else if (view.getId() == R.id.det_but_cant_mas) {
                        handler.removeCallbacks(runnablePlus);
                    }
                    break;
                // Other actions, such as moves, are not consumed.
                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * Maps a stock code to its label: 1 or 2, 3 or 4, 5 and 7 each have a string, and any other
     * value, such as 0 or 6, gives an empty string.
     */
    private String getLitStock(double stock) {
        if (stock == 1.0 || stock == 2.0) {
            return act.getString(R.string.detail_stock_1);
        } else if (stock == 3.0 || stock == 4.0) {
            return act.getString(R.string.detail_stock_2);
        } else if (stock == 5.0) {
            return act.getString(R.string.detail_stock_3);
        } else if (stock == 7.0) {
            return act.getString(R.string.detail_stock_4);
        }
        return "";
    }

    /**
     * Adds qty of this reference to the cart in chained steps, each started from the previous
     * one's onPostExecute: check the session, update the cart line, reload the cart, then open
     * CistellaFragment. The info block is hidden behind the spinner at the start, and every
     * failure path shows it again.
     */
    private void afegirCompra() {
        new CheckSession(act){
            @Override
            protected void onPreExecute() {
                info.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Integer result){
                super.onPostExecute(result);
                if(result.intValue() == Constants.SESSION_OPEN) {
                    // The line's existing comment is sent along so that updating the quantity
                    // keeps it; a reference not yet in the cart sends an empty comment.
                    LineCistella linea = CistellaController.getInstance().getLinea(ref.refCode);
                    String comment = "";
                    if(linea != null) {
                        comment = linea.comentario;
                    }

                    new UpdateLineCistellaTask(act, ref.refCode, qty, comment){
                        @Override
                        protected void onPostExecute(Boolean success){
                            super.onPostExecute(success);
                            if(success){
                                // Reloads the cart for the user's account and nick before
                                // CistellaFragment is opened; only an OK result opens it.
                                new LoadCistellaTask(act, user.userAccount, user.userNick, false){
                                    @Override
                                    protected void onPostExecute(String result){
                                        super.onPostExecute(result);
                                        if(result.equals("OK")){
                                            Utils.launchFragment(new CistellaFragment(), act);
                                        }
                                        else if(result.equals("NETWORK_ERROR")){
                                            String title = act.getString(R.string.msg_error);
                                            String cadena = act.getString(R.string.err_no_network);
                                            String button = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, cadena, button);
                                            info.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                        }
                                        else if(result.equals("TIMEOUT_ERROR")){
                                            String title = act.getString(R.string.msg_war);
                                            String cadena = act.getString(R.string.msg_timeout);
                                            String button = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, cadena, button);
                                            info.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                        }
                                        else {
                                            String title = act.getString(R.string.msg_error);
                                            String cadena = act.getString(R.string.msg_generic);
                                            String button = act.getString(R.string.msg_ok);
                                            DialogsUtils.showDialog(act, title, cadena, button);
                                            info.setVisibility(View.VISIBLE);
                                            loading.setVisibility(View.GONE);
                                        }
                                    }
                                }.execute();
                            }
                            else{
                                String title = act.getString(R.string.msg_error);
                                String cadena = act.getString(R.string.msg_generic);
                                String button = act.getString(R.string.msg_ok);
                                DialogsUtils.showDialog(act, title, cadena, button);
                                info.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                            }
                        }
                    }.execute();
                }
                else if(result.intValue() == Constants.SESSION_CLOSED){
                    // A closed session clears the login, logs the user out and leaves for the
                    // initial screen with a session message.
                    act.setLogin(null);
                    UsuariController.getInstance().makeLogout(act);
                    errorExit(R.string.cist_msg_session_no_ok);
                }
                else {
                    // Any other session result is shown as a network warning, and the info block
                    // comes back.
                    String title = act.getString(R.string.msg_war);
                    String cadena = act.getString(R.string.err_no_network);
                    String button = act.getString(R.string.msg_ok);
                    DialogsUtils.showDialog(act, title, cadena, button);
                    info.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
}
