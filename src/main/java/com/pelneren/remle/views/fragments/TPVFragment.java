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
import com.pelneren.remle.tasks.CloseCistellaTask;

import standin.CardGateway;

/**
 * Card payment step, reached from ImportsFragment. Shows the order total to pay; paying asks the
 * card gateway, and a paid order is closed as ImportsFragment closes one directly.
 */
public class TPVFragment extends RemleFragment implements View.OnClickListener {

    private TextView txtImporte;
    private Button butPagar;
    private Imports imp;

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
        imp = CistellaController.getInstance().getImportsCistella();
        if (imp != null) {
            txtImporte.setText(String.format("%.2f \u20ac", imp.totalPayment));
        }
        butPagar.setOnClickListener(this);
    }

    /**
     * Unpaid shows the payment error and the order stays open; paid closes the order.
     */
    @Override
    public void onClick(View v) {
        if (CardGateway.pay(CistellaController.getInstance().getCistella().order, imp.totalPayment)) {
            new CloseCistellaTask(act) {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) {
                        ImportsFragment.showOrderClosed(act);
                    } else {
                        ImportsFragment.showPayError(act);
                    }
                }
            }.execute();
        } else {
            ImportsFragment.showPayError(act);
        }
    }
}
