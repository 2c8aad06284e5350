/*
 * Shows the help screen, with an image that opens the PDF manual in its own activity and a button
 * that composes a support email. The manual URL is built at tap time and passed as the "url"
 * extra. The email listener reads the current user once, when the activity is created, and reuses
 * it for every tap. If no app can take the mail intent, an error dialog is shown instead.
 */
package com.pelneren.remle.views.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelneren.remle.PDFRembleActivity;
import com.pelneren.remle.R;
import com.pelneren.remle.controllers.UsuariController;
import com.pelneren.remle.models.Usuari;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.URLImagesGenerator;

public class HelpFragment extends RemleFragment  
{
	private LayoutInflater inflater	= null;
	private ImageView 	btnPdf;
	private Button 		btnContact;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_help, container, false);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Views are looked up in this fragment's own view: the screen it replaces, reopened from
		// the drawer, may still be attached with the same ids.
		btnPdf  	= getView().findViewById(R.id.imgPDF);


		btnPdf.setOnClickListener( new View.OnClickListener ()
		{
			@Override
			public void onClick(View v)
			{
				Intent intPDF = new Intent (act, PDFRembleActivity.class);
				String url = URLImagesGenerator.getUrlPdfManual(act);
				intPDF.putExtra("url", url);
				startActivity( intPDF );
			}
		});


		btnContact = getView().findViewById(R.id.btn_contact);
		// The user is read once here and captured by the listener, so a login or logout while this
		// screen stays open does not change later emails.
		final Usuari usr = UsuariController.getInstance().getUsuari();
		btnContact.setOnClickListener( new View.OnClickListener ()
		{
			@Override
			public void onClick(View v)
			{
				Intent intMail = new Intent(Intent.ACTION_SEND);

				// The array has one slot for the fixed support address, plus a second for the
				// user's own mail when a user exists, so the user is also addressed.
				String  emailAddress[]  = new String[usr != null ? 2 : 1];
						emailAddress[0] = new String();
						emailAddress[0] = "support@vendor.example";

				// With no user there is no second recipient slot and no body text is added; only
				// the fixed address and the subject are sent.
				if ( usr != null )
				{
					emailAddress[1] = usr.mail; 
					intMail.putExtra(Intent.EXTRA_TEXT , usr.userAccount + " " + usr.name );
				}
				
				String	emailSubject  = act.getString( R.string.search_mail_subject );

				intMail.putExtra(Intent.EXTRA_EMAIL     , emailAddress);
				intMail.putExtra(Intent.EXTRA_SUBJECT   , emailSubject);
				// The rfc822 type limits the chooser to apps that can handle mail.
				intMail.setType("message/rfc822");

				try
				{
					act.startActivity(intMail);
				}
				catch ( ActivityNotFoundException e )
				{
					String 	titol    = act.getString( R.string.msg_error );
					String 	missatge = act.getString( R.string.msg_generic );
					String 	botonsPositiu = act.getString( R.string.msg_ok );
					DialogsUtils.showDialog( act, titol, missatge, botonsPositiu );
				}
			}
		});

	}
}
