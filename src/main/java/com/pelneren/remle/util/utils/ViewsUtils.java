/*
 * View helpers for four jobs: recolouring a ListView scrollbar by reflection, turning a TextView's
 * text into a link span, shrinking a TextView's font until its text fits a width, and showing a
 * one-button alert dialog. The methods are independent, and each acts directly on the views passed
 * in.
 */
package com.pelneren.remle.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewsUtils 
{
    public static void modificarColorScrollBar(ListView pListView, int pColorScrollBar, Activity pActivity)
    {
        try
        {
            Field f;
            // Reaches the View's private scroll cache, then its scrollBar field, then calls that
            // object's setVerticalThumbDrawable. These are framework internals, so a missing field
            // or method lands in the catch and the scrollbar keeps its look.
            f = View.class.getDeclaredField("mScrollCache");
            f.setAccessible(true);
            Object fEntrada = f.get(pListView);
            f = fEntrada.getClass().getDeclaredField("scrollBar");//mScrollCache.scrollBar
            f.setAccessible(true);
            fEntrada = f.get(fEntrada);
            Method setVerticalThumbDrawable = fEntrada.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbDrawable.setAccessible(true);
            // pColorScrollBar is a drawable resource id; it is loaded through the activity's
            // resources and set as the vertical thumb.
            Drawable drawable = pActivity.getResources().getDrawable(pColorScrollBar);
            setVerticalThumbDrawable.invoke(fEntrada, drawable);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Convierte un TextView tal que el texto que tiene, pasa a comportarse como un enlace.
     */
    public static void makeTextViewHyperlink(TextView pTextView)
    {
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        spanText.append(pTextView.getText());
        // The span covers the whole text, from index 0 to its length, and the SPANNABLE buffer
        // type keeps it attached after setText.
        spanText.setSpan(new URLSpan("#"), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pTextView.setText(spanText, TextView.BufferType.SPANNABLE);
    }
    
    public static void adaptTextViewLength(TextView pTextView, float pMaxLength)
    {
        // Shrink the text size until the text fits without ellipsizing
        String text = pTextView.getText().toString();
        // The identity comparison treats any result other than the text object itself as
        // truncation. Each pass lowers the size by one pixel and measures again with the updated
        // paint.
        if (text != TextUtils.ellipsize(text, pTextView.getPaint(), pMaxLength, TruncateAt.END))
        {
            while (text != TextUtils.ellipsize(text, pTextView.getPaint(), pMaxLength, TruncateAt.END))
            {
                pTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pTextView.getTextSize() - 1);
            }
        }
    }
    
    /**
     * The OK button only dismisses the dialog, and no choice is reported back to the caller.
     */
    public static void showMsgError(String pMsgError, String pTitle, Context pContext, String pTextoOk)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pContext);
        alertDialogBuilder.setTitle(pTitle);
        alertDialogBuilder.setMessage(pMsgError);
        alertDialogBuilder.setPositiveButton(pTextoOk,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();        
    }

}
