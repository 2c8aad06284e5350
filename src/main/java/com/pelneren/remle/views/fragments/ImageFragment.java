/*
 * Displays one product reference: an image pager with page dots, its code, name and price, an
 * optional 360° viewer and a share action. newInstance puts the reference code and selected image
 * into the arguments. onCreate resolves the reference through the controller and leaves through
 * errorExit when it is missing, and onActivityCreated wires the views. The 360 viewer shares
 * imageIndex360 and the running360 and showing360 flags between the timed loop in start360, the
 * drag handler in onTouch and stop360. Sharing loads the first image into the Picasso target, puts
 * it under a snapshot of the text block in combineImages, and hands the JPEG to SendImageFile.
 */
package com.pelneren.remle.views.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.pelneren.remle.R;
import com.pelneren.remle.RemleActivity;
import com.pelneren.remle.controllers.ReferenciaController;
import com.pelneren.remle.models.Referencia;
import com.pelneren.remle.util.DialogsUtils;
import com.pelneren.remle.util.URLImagesGenerator;
import com.pelneren.remle.util.Utils;
import com.pelneren.remle.views.adapters.ImagesPagerAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageFragment extends RemleFragment implements  View.OnClickListener,
															 View.OnTouchListener,
															 ViewPager.OnPageChangeListener
{
	private Referencia 			ref 				= null;
	/**
	 * Current 360 frame, kept in 0..11 by both the timer loop and the drag handler, so each
	 * continues from the frame the other left.
	 */
	private int					imageIndex360		= 0;
	private float 				startDragPosition 	= 0;
	/**
	 * running360 drives the timer loop, while showing360 records which way the button toggles. The
	 * two differ after a drag stops the loop and the viewer stays visible.
	 */
	private boolean				running360 			= false;
	private boolean				showing360			= false;
	private int					imageSelected		= -1;
	private final Handler		handler360			= new Handler();
	
	private RelativeLayout 		imgsLayout 			= null;
	private ImageView			page1, page2	, page3;
	private LinearLayout 		texts  				= null;
	private LinearLayout 		pager  				= null;
	private ImageView			viewer360			= null;
	private ViewPager			imgs				= null;
	private ImageView			but360				= null;
	
	/**
	 * The reference travels as a code in the arguments, which are kept when the fragment is
	 * recreated, and onCreate looks it up again.
	 */
	public static ImageFragment newInstance(String referencia, int imgSelected )
	{
		ImageFragment f = new ImageFragment();

		Bundle args = new Bundle();
		args.putString( "referencia", referencia  );
		args.putInt   (      "img"  , imgSelected );
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.image_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		// When the code is missing or unknown, ref stays null and errorExit shows a dialog and
		// returns to the initial screen.
		imageSelected 	= getArguments().getInt   ("img"        ,     -1      			   );
		String refCode 	= getArguments().getString("referencia" ,     null         ) ;
		if (refCode != null)
			ref = ReferenciaController.getInstance().getReferencia(refCode);
		if (ref == null) errorExit();
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) 
	{
		super.onActivityCreated(savedInstanceState);
		
		act.showMenuMsg( false );

		imgs 			= act.findViewById(R.id.img_zoom        );
		imgsLayout 		= act.findViewById(R.id.img_zoom_layout );
		viewer360 		= getView().findViewById(R.id.img_360 	    );
		but360 			= act.findViewById(R.id.but360 			);
		page1 			= getView().findViewById(R.id.img_page1       );
		page2 			= getView().findViewById(R.id.img_page2       );
		page3 			= getView().findViewById(R.id.img_page3       );
		pager 			= getView().findViewById(R.id.pager           );
		texts 			= act.findViewById(R.id.img_texts_ref   );

		TextView txtCode= act.findViewById(R.id.img_text_id_ref  );
		TextView txtName= act.findViewById(R.id.img_text_name_ref);
		TextView txtPVP = act.findViewById(R.id.img_text_pvp_ref );

		// With no reference nothing is filled in and the reference screen is launched instead.
		if ( ref != null )
		{
			ImagesPagerAdapter adapterImgs = new ImagesPagerAdapter(getActivity(), ref);
			imgs.setAdapter(adapterImgs);
			imgs.addOnPageChangeListener(this);
			
			if ( ref.vista360 )
			{
				act.findViewById(R.id.layout_360).setVisibility(View.VISIBLE);
				
				but360.setOnClickListener  ( this );
				viewer360.setOnTouchListener( this );
				preload360Images();
			}
			else
				viewer360.setVisibility(View.GONE);
			
			// Two views make the first two dots visible, and more than two also make the third
			// visible. A single view hides the whole dot bar.
			if ( ref.vistas > 1 )
			{
				page1.setVisibility(View.VISIBLE);
				page2.setVisibility(View.VISIBLE);
				if ( ref.vistas > 2 )
					page3.setVisibility(View.VISIBLE);
			}
			else pager.setVisibility( View.GONE );
			
			if (imageSelected != -1)
			{
				// The offset is added before selecting, and onPageSelected maps it back with a
				// modulo. For image 1 and 3 views, 1 + 498 = 499 and 499 % 3 = 1, which fills the
				// second dot.
				imageSelected = imageSelected + 498;
				onPageSelected( imageSelected );
				imgs.setCurrentItem( imageSelected );
			}

			txtCode.setText( "REF." + ref.getFormatCode() );
			txtName.setText( ref.name 			 	     );
			// The Spanish locale gives a comma decimal and two places, so a price of 12.5 prints "
			// 12,50€".
			txtPVP.setText( String.format( new Locale("es"), " %1.2f\u20ac", ref.price) );
		}
		else
			Utils.launchFragment( new ReferenciaFragment() , act );
	}

	private void errorExit()
	{
		// act may be null when this runs from onCreate, so it is taken from getActivity. With no
		// activity attached, nothing is shown.
		if ( act == null )
			 act = (RemleActivity) getActivity();

		if ( act != null )
		{
			String 	titol          = act.getString( R.string.msg_error   );
			String 	missatge       = act.getString( R.string.msg_generic );
			String 	textPositiu    = act.getString( R.string.msg_ok    );

			DialogsUtils.showDialog( act, titol, missatge, textPositiu );
			ReferenciaController.getInstance().resetSearch();
			Utils.launchFragment( new InicialFragment(), act );
		}
	}
	
	private void preload360Images()
	{
		// fetch only warms Picasso's cache, so the twelve frames are usually ready before the loop
		// or a drag shows them. A frame that fails falls back to the error drawable.
		for ( int i=0; i < 12; i++)
			Picasso.get().load( URLImagesGenerator.getUrlImgReferencia360( ref, i ) )
					.error( R.drawable.remle_item_background ).fetch();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater )
	{
		inflater.inflate(R.menu.image_menu, menu);
	}
			
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem expImg  = menu.findItem( R.id.export_image_bar );
		Drawable d = expImg.getIcon();
		if (d != null)
		{
			// mutate gives this icon its own state, so the white filter does not tint other uses
			// of the same drawable.
			d.mutate();
			d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) 
	{
		if ( ref.vistas > 1 )
		{
			// All dots are cleared first, then the dot for the position modulo the view count is
			// filled.
			int page = position % ref.vistas ;
			page1.setImageResource( R.drawable.ic_round_empty );
			page2.setImageResource( R.drawable.ic_round_empty );
			page3.setImageResource( R.drawable.ic_round_empty );
	
			if ( page == 0 ) page1.setImageResource( R.drawable.ic_round_icon );
			else
			if ( page == 1 ) page2.setImageResource( R.drawable.ic_round_icon );
			else
			if ( page == 2 ) page3.setImageResource( R.drawable.ic_round_icon );
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}


	@Override
	public void onClick(View view)
	{
		if ( view.getId() ==  R.id.but360 )
		{
			if (showing360)
				 stop360 ();
			else
				start360();
		}
	}

	private void start360()
	{
		showing360 = true;
		running360 = true;

		but360.setImageResource  ( R.drawable.remle_360_close );
		imgsLayout  .setVisibility(View.INVISIBLE);
		viewer360	.setVisibility(View.VISIBLE  );

		// Advances one frame every 500 ms and reposts itself only while running360 is true.
		// stop360 removes the pending tick; a drag clears the flag, so the next tick ends the
		// loop. A drag leaves showing360 true, so the next button tap still calls stop360.
		handler360.postDelayed( new Runnable() {
			public void run() {
				if (running360)
				{
					// The index is advanced before loading, so the first frame shown after 500 ms
					// is the one after the current index; for example, 0 becomes 1.
					imageIndex360++;
					imageIndex360 = imageIndex360 % 12;	// Numéro de fotos de la vista 360(!!!)

					String url = URLImagesGenerator.getUrlImgReferencia360( ref, imageIndex360 );

					Picasso.get().load ( url )
							.error( R.drawable.remle_item_background )
							.into( viewer360 );

					handler360.postDelayed(this, 500);
				}
			}
		}, 500);
	}

	private void stop360()
	{
		showing360 = false;
		running360 = false;
		handler360.removeCallbacksAndMessages(null);

		but360.setImageResource(R.drawable.remle_360_open);
		imgsLayout.setVisibility(View.VISIBLE);
		viewer360 .setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This process captures the share files menu action and
	 * builds an imatge and text resource to send as
	 * a shared file.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.export_image_bar)
		{
			String urlReferencia = URLImagesGenerator.getUrlImageReferencia(ref, 0);
			// The load is asynchronous. The target builds and sends the share when the bitmap
			// arrives, and onPause cancels it if the screen pauses first.
			Picasso.get().load(urlReferencia).into(target);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getShareText()
	{
		String p = String.format( new Locale("es"), " %1.2f\u20ac", ref.price);
		return ref.getFormatCode() + "\n" + ref.name + "\n" +
				act.getString(R.string.detail_ofer_pvp) + p;
	}

	/**
	 * Target passes this bitmap when its asynchronous
	 * load is complete.  Here we combine its text
	 * attributes on the template as a separate bitmap
	 * then combine this bitmap with the prompt bitmap.
	 */
	private Target target = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// The snapshot takes the text block's measured size, which is set only after layout,
			// and it becomes the top of the shared image.
			Bitmap promptBMap = Bitmap.createBitmap(texts.getMeasuredWidth(), texts.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(promptBMap);
			texts.draw(canvas);
			SendImageFile(combineImages(promptBMap, bitmap));
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable drawable) {
			// A failed load still shares, as text only, through the null branch of SendImageFile.
			SendImageFile(null);
		}

		@Override
		public void onPrepareLoad(Drawable drawable) {
		}
	};

	/**
	 * Create the send new share intent according to
	 * whether we managed to include the bitmap
	 * or not.
	 * @param f		potential file for bitmap creation
	 */
	private void SendImageFile (File f )
	{
		Intent shareIntent = new Intent ();

		shareIntent.setAction(Intent.ACTION_SEND);
		// Existence is checked because combineImages returns the path whether or not the write
		// succeeded.
		if (f != null && f.exists())
		{
			// The authority is the package name plus a fixed suffix and has to match the app's
			// FileProvider. The read grant lets the receiving app open the cached file.
			Uri uri = FileProvider.getUriForFile( act,
					act.getApplicationContext().getPackageName() + ".remle.provider",
					f);
			shareIntent.setDataAndType(uri, "image/jpeg");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else
		{
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
		}
		startActivity(Intent.createChooser(shareIntent, "Share"));
	}

	@Override
	public void onPause()
	{
		// Cancelling by the same target object stops a pending share load from firing after the
		// screen is paused.
		Picasso.get().cancelRequest(target);
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// The 360 loop would go on loading frames into the view that is gone.
		stop360();
		super.onDestroyView();
	}

	/**
	 * Combine a text image with the main article image.
	 * The text bitmap is produced from the text layout xml so
	 * that we can control the layout and the text of the description
	 * and pricing.
	 *
	 * @param texts a bitmap of text attributes of the image
	 * @param image the image which these attributes refer to
	 * @return a JPEG file holding the composite image with top part as text
	 */
	public File combineImages ( Bitmap texts, Bitmap image )
	{
		// The canvas is as wide as the wider bitmap, and the product image is scaled to the text
		// block's width. For text 1080x200 and image 540x540, the scale is 2, the image becomes
		// 1080x1080, and the result is 1080x1280 with the image under the text.
		int width = texts.getWidth() > image.getWidth() ? texts.getWidth() : image.getWidth();

		float scale = (float)texts.getWidth()/(float)image.getWidth();
		int height = (int)(image.getHeight() * scale);
		Bitmap scaledBMap = Bitmap.createScaledBitmap(image, (int)(image.getWidth()*scale), height, false);
		height = texts.getHeight() + scaledBMap.getHeight();
		Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);

		comboImage.drawBitmap(texts, 0f, 0f, null);
		comboImage.drawBitmap(scaledBMap, 0f, texts.getHeight(), null);

		// The file is named after the reference code, so sharing the same reference again
		// overwrites the earlier JPEG in the external cache.
		File cacheDir = getActivity ( ).getExternalCacheDir ( );
		String fName = ref.getFormatCode() + ".jpg";
		File f = new File(cacheDir, fName);
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			cs.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch (IOException e)
		{
			Log.e("combineImages", "problem combining images", e);
		}
		return f;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		switch ( e.getAction() & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_DOWN: {
				startDragPosition = e.getX();

				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				// Each step needs 80 pixels of horizontal drag from the last step point. Past -80
				// (left) moves forward and past 80 (right) moves back, wrapping between 0 and 11.
				// Because the start point resets after each step, a 200-pixel drag to the left
				// moves two frames.
				float    moveTo = e.getX() - startDragPosition;
				boolean imageMoved = false;
				
				if ( moveTo < -80 )
				{
					imageIndex360++;
					if ( imageIndex360  > 11 ) imageIndex360 = 0;
					imageMoved = true;
				}
				else
				if (  moveTo > 80 )
				{
					imageIndex360--;
					if ( imageIndex360  <  0 ) imageIndex360 = 11;
					imageMoved = true;
				}

				if ( imageMoved )
				{
					running360 = false; // Para el bucle temporal, ya comanda el usuario
					String urlRender = URLImagesGenerator.getUrlImgReferencia360( ref, imageIndex360 );
					Picasso.get( ).load ( urlRender )
						   .error( R.drawable.remle_item_background )
						   .into( viewer360 );

					startDragPosition = e.getX();
				}

				break;
			}
		}
		// Returning true consumes the gesture, so the viewer keeps getting move events after the
		// down.
		return true;
	}
}
