/*
 * Shows a list of Avis items through AvisAdapter, and tapping one opens AvisFragment for it.
 * Before opening, the tap stores both the tapped position and the picked item in the
 * AvisosController singleton; that stored position is used to scroll the list back when it is
 * rebuilt. A long press on an item whose general flag is false offers a single delete entry.
 * Choosing that entry runs OperationAvisTask with the item's codigo, then either shows an error
 * dialog chosen by the result string or reloads the adapter. deleteAvis carries the pressed item
 * from menu creation to menu selection.
 */
package com.pelneren.remle.views.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.AvisosController;
import com.pelneren.remle.models.Avis;
import com.pelneren.remle.tasks.OperationAvisTask;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.AvisAdapter;

public class AvisosListFragment extends RemleFragment implements AdapterView.OnItemClickListener {

    private AvisAdapter adapterAvisos;
    /**
     * Set in onCreateContextMenu and read in onContextItemSelected, so a selection always acts on
     * the item whose menu was last built.
     */
    private Avis deleteAvis;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.avisos_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up in this fragment's own view: the list it replaces, reopened from
        // the envelope, may still be attached with the same ids.
        ListView avisosList = (ListView) getView().findViewById(R.id.avisos_list);
        avisosList.setOnItemClickListener(this);

        act.showMenuMsg(false);

        adapterAvisos = new AvisAdapter(act);
        avisosList.setAdapter(adapterAvisos);

        // Uses the position stored by onItemClick, so coming back from AvisFragment scrolls to the
        // item that was tapped.
        avisosList.setSelection(AvisosController.getInstance().getPosAvisosResult());

        // Makes a long press on a row call onCreateContextMenu with an AdapterContextMenuInfo that
        // holds the row's position.
        registerForContextMenu(avisosList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        Avis avis = (Avis) adapterAvisos.getItem(position);

        // Stored before the fragment switch so the picked item and the scroll position are in the
        // controller when this list is shown again.
        AvisosController.getInstance().setPosAvisosResult(position);
        AvisosController.getInstance().setAvisPicked(avis);

        Utils.launchFragment(new AvisFragment(), act);

    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The cast holds because the menu was registered on a ListView, which is an AdapterView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        deleteAvis = (Avis) adapterAvisos.getItem(info.position);


        if(v.getId() == R.id.avisos_list) {

            // General items get no header and no entry, so no menu appears for them and
            // onContextItemSelected is not reached.
            if(!deleteAvis.general) {

                menu.setHeaderTitle(getString(R.string.cierre_aviso_titulo));
                menu.add(getString(R.string.cist_eliminar));
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {

        // Results are handled in onPostExecute by comparing strings: "NETWORK_ERROR" and
        // "TIMEOUT_ERROR" each get their own dialog, any other value except "OK" gets a generic
        // error, and "OK" refreshes the list.
        OperationAvisTask operationAvis = new OperationAvisTask(this.act, deleteAvis.codigo, 0) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if(result.equals("NETWORK_ERROR")) {

                    String title = AvisosListFragment.this.act.getString(R.string.msg_error);
                    String msg = AvisosListFragment.this.act.getString(R.string.err_no_network);
                    String msgBut = AvisosListFragment.this.act.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(AvisosListFragment.this.act, title, msg, msgBut);

                } else if(result.equals("TIMEOUT_ERROR")) {
                    String title = AvisosListFragment.this.act.getString(R.string.msg_war);
                    String msg = AvisosListFragment.this.act.getString(R.string.msg_timeout);
                    String msgBut = AvisosListFragment.this.act.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(AvisosListFragment.this.act, title, msg, msgBut);

                } else if(!result.equals("OK")) {

                    String title = AvisosListFragment.this.act.getString(R.string.msg_error);
                    String msg = AvisosListFragment.this.act.getString(R.string.msg_generic);
                    String msgBut = AvisosListFragment.this.act.getString(R.string.msg_ok);

                    DialogsUtils.showDialog(AvisosListFragment.this.act, title, msg, msgBut);

                } else {

                    // The adapter reloads its data first and then notifies the list, so the
                    // removed item disappears from the screen.
                    adapterAvisos.restartInfo();
                    adapterAvisos.notifyDataSetChanged();
                }
            }
        };

        operationAvis.execute();

        // Always reports the selection as handled, since the menu only ever has one entry.
        return true;
    }

}
