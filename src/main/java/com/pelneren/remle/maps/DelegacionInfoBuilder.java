/*
 * Fills the map info panel for one Delegacion: getInfoView inflates the mapa_info_tienda layout,
 * and loadDelegacion writes name, address, phone, email and opening hours into it and wires its
 * contact buttons to one caller-supplied listener. The constructor's Context serves both for
 * inflation and for string lookups, and one view may be loaded again for another delegacion.
 */
package com.pelneren.remle.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelneren.remle.R;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Delegacion;
import com.pelneren.remle.models.Usuari;

public class DelegacionInfoBuilder
{
    private LayoutInflater inflater;

    private Context ctx;

    public DelegacionInfoBuilder(Context ctx)
    {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    public View getInfoView()
    {
        // Inflated without a parent, so the returned view is not attached and the caller places
        // it; it shows no data until loadDelegacion fills it.
        return inflater.inflate(R.layout.mapa_info_tienda, null);
    }

    public void loadDelegacion(View view, Delegacion delegacion, View.OnClickListener listener)
    {
        TextView nombre = (TextView) view.findViewById(R.id.mapa_nombre);
        TextView direccion = (TextView) view.findViewById(R.id.mapa_direccion);
        TextView phone = (TextView) view.findViewById(R.id.mapa_phone_info);
        TextView email = (TextView) view.findViewById(R.id.mapa_email_info);
        TextView horario = (TextView) view.findViewById(R.id.mapa_horario);

        nombre.setText(delegacion.name);
        direccion.setText(delegacion.address);

        // Reset to VISIBLE first so a reused view does not stay hidden from an earlier call;
        // telephone and email must be non-null, since length() is called on them.
        phone.setVisibility(View.VISIBLE);
        if (delegacion.telephone.length() != 0)
            phone.setText(delegacion.telephone);
        else
            phone.setVisibility(View.GONE);

        email.setVisibility(View.VISIBLE);
        if (delegacion.email.length() != 0)
            email.setText(delegacion.email);
        else
            email.setVisibility(View.GONE);

        String horarioText = "";
        horarioText = ctx.getString(R.string.horario_title) + "\n";

        // timeTable needs at least six entries, read as start/end pairs 0-1, 2-3 and 4-5 under the
        // morning, afternoon and saturday labels; a start of "00:00" drops the pair and an end of
        // "00:00" leaves it open. Example: {"09:00","14:00","00:00","00:00","10:00","00:00"} gives
        // the title, then morning 09:00 - 14:00, then saturday 10:00 - .
        if (!delegacion.timeTable[0].equals("00:00"))
        {
            horarioText = horarioText + ctx.getString(R.string.horario_morning) + " " + delegacion.timeTable[0];
            if (!delegacion.timeTable[1].equals("00:00"))
                horarioText = horarioText + " - " + delegacion.timeTable[1] + "\n";
            else
                horarioText = horarioText + " - " + "\n";
        }

        if (!delegacion.timeTable[2].equals("00:00"))
        {
            horarioText = horarioText + ctx.getString(R.string.horario_afternoon) + " " + delegacion.timeTable[2];
            if (!delegacion.timeTable[3].equals("00:00"))
                horarioText = horarioText + " - " + delegacion.timeTable[3] + "\n";
            else
                horarioText = horarioText + " - " + "\n";
        }

        if (!delegacion.timeTable[4].equals("00:00"))
        {
            horarioText = horarioText + ctx.getString(R.string.horario_saturday) + " " + delegacion.timeTable[4];
            if (!delegacion.timeTable[5].equals("00:00"))
                horarioText = horarioText + " - " + delegacion.timeTable[5] + "\n";
            else
                horarioText = horarioText + " - " + "\n";
        }

        // trim() removes the last newline and the space after an open-ended dash, so the example
        // above ends in "10:00 -".
        if (horarioText.length() > 0)
            horario.setText(horarioText.trim());
        else
            horario.setVisibility(View.GONE);

        // One listener serves the email, phone and chat buttons, and it receives the clicked View.
        view.findViewById(R.id.mapa_email).setOnClickListener(listener);
        view.findViewById(R.id.mapa_phone).setOnClickListener(listener);

        Usuari usuari = UsuariController.getInstance().getUsuari();

        // The chat button shows only with a non-empty whatsapp field and a user from
        // UsuariController; otherwise it is hidden and its listener removed too.
        if (delegacion.whatsapp.length() > 0 && usuari != null)
        {
            view.findViewById(R.id.mapa_whatsapp_space).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mapa_whatsapp).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mapa_whatsapp).setOnClickListener(listener);
        }
        else
        {
            view.findViewById(R.id.mapa_whatsapp_space).setVisibility(View.GONE);
            view.findViewById(R.id.mapa_whatsapp).setVisibility(View.GONE);
            view.findViewById(R.id.mapa_whatsapp).setOnClickListener(null);
        }
    }
}
