/*
 * Shows notices in a list, taking the shared list from AvisosController and sorting it with
 * Avis.DateComparator both at construction and in restartInfo. Collections.sort reorders the list
 * object it is given, so the controller's own list is reordered, not a copy. getView reuses rows
 * through a ViewHolder tag, colours each title by fechaLectura and shows fechaIni as
 * day/month/year.
 */
package com.pelneren.remle.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.AvisosController;
import com.pelneren.remle.models.Avis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class AvisAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater inflater=null;
    private ArrayList<Avis> avisos;

    private SimpleDateFormat formatAvisoList;

    public AvisAdapter(Activity activity){

        formatAvisoList=new SimpleDateFormat("dd/MM/yyyy");

        this.ctx=activity;
        inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avisos=AvisosController.getInstance().avisos;
        Collections.sort(avisos,new Avis.DateComparator());

    }

    @Override
    public int getCount() {
        return avisos.size();
    }

    @Override
    public Object getItem(int position) {

        // Positions at or past the end give null instead of throwing.
        if(position<avisos.size()){
            return avisos.get(position);}
        else return null;

    }

    @Override
    public long getItemId(int position) {
        // Ids are the hash of codigo, so two notices with the same codigo share an id.
        return avisos.get(position).codigo.hashCode();
    }

    static class ViewHolder{
        TextView titol;
        TextView text;
        TextView data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Avis aviso=avisos.get(position);

        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            vi = inflater.inflate(R.layout.avisos_item, null, false);
            holder.titol=(TextView)vi.findViewById(R.id.aviso_item_title);
            holder.text=(TextView)vi.findViewById(R.id.aviso_item_text);
            holder.data=(TextView)vi.findViewById(R.id.aviso_item_fecha);
            vi.setTag(holder);
        }
        else{
            holder=(ViewHolder)vi.getTag();
        }

        holder.titol.setText(aviso.titol);

        // A fechaLectura longer than one character gives a black title; an empty or one-character
        // value gives the red_remle colour.
        if(aviso.fechaLectura.length()>1)holder.titol.setTextColor(Color.BLACK);
        else holder.titol.setTextColor(ctx.getResources().getColor(R.color.red_remle));

        holder.text.setText(aviso.text);

        String dataStr="";
        // fechaIni is parsed with Avis.formatAvisoDate and re-rendered; if parsing fails the row
        // shows an empty date instead.
        try {
            dataStr=formatAvisoList.format(Avis.formatAvisoDate.parse(aviso.fechaIni));
        } catch (ParseException e) {
        }
        holder.data.setText(dataStr);

        return vi;
    }

    /**
     * Re-reads and re-sorts the controller list but does not notify observers, so the caller must
     * call notifyDataSetChanged for the rows to redraw.
     */
    public void restartInfo() {
        avisos=AvisosController.getInstance().avisos;
        Collections.sort(avisos,new Avis.DateComparator());
    }
}
