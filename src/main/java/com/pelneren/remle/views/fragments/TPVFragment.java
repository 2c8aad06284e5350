package com.pelneren.remle.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.CistellaController;
import com.pelneren.remle.models.Imports;

/**
 * Card payment step, reached from ImportsFragment. Shows the order total to pay.
 */
public class TPVFragment extends RemleFragment {

    private TextView txtImporte;
    private Button butPagar;

    public TPVFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tpv_fragment, container, false);

        txtImporte = (TextView) v.findViewById(R.id.tpv_importe);
        butPagar = (Button) v.findViewById(R.id.tpv_pagar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same amount and format as the total of ImportsFragment.
        Imports imp = CistellaController.getInstance().getImportsCistella();
        if (imp != null) {
            txtImporte.setText(String.format("%.2f \u20ac", imp.totalPayment));
        }
    }
}
