/*
 * Shows a launcher icon that is either a regular shortcut image or an ad slot whose image and
 * label are replaced at run time. bindItem picks a source drawable, and on its first call sizes
 * the view and hands a scaled mask to drawIcon. drawIcon renders the final bitmap once, caches it
 * in defaultIcon and sets drawn. loadAd swaps in ad content for icon and info.name, redraws, and
 * calls refreshIcon. refreshIcon posts to the main thread, where it updates the image and the
 * label of the enclosing IconLayout. The ready and drawn flags keep the sizing and rendering from
 * repeating across rebinds.
 */
package com.eltero.plus8.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.model.AppEntry;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class AdIconView extends ImageView {

	/**
	 * Current drawable: bindItem and the ad loaders set it to a source image, and drawIcon
	 * replaces it with the rendered bitmap.
	 */
	public Drawable icon;
	/**
	 * Icon size in pixels; bindItem clamps it to the launcher icon dimension, and it never grows
	 * past its previous value.
	 */
	public int width;
	public int height;
	/**
	 * Rendered bitmap from the last full drawIcon pass, reused while drawn is true.
	 */
	public Drawable defaultIcon;
	/**
	 * Ad source selector for loadAd's switch; loadAd assigns it before switching.
	 */
	public int mode = 0;
	/**
	 * Once true, drawIcon reuses defaultIcon instead of drawing again, until something clears it.
	 */
	public boolean drawn;
	/**
	 * Set true once ad content has been put in place.
	 */
	public boolean loaded = false;

	public AppEntry info;
	public Intent intent;
	/**
	 * Guards the one-time sizing and rendering in bindItem; later binds only update icon, without
	 * redrawing or setting the image.
	 */
	public Boolean ready = false;
	/**
	 * When true, componentNameOf returns an empty string and drawIcon never applies the flat mask.
	 */
	public boolean isCustom;
	
	public AdIconView(Context context) {
		super(context);
	}

	/**
	 * Stores the entry and picks its source drawable in this order: a drawable resource named by
	 * iconResName, then the cached drawable under iconKey, then the search-ad placeholder.
	 */
	public void bindItem(AppEntry entry) {
		info = entry;
		
		//load icon drawable
		if (info.iconResName != null){ //load image saved in resources
			// resID stays 0 if the lookup throws; getIdentifier itself also returns 0 when no
			// drawable has that name.
			int resID = 0;
			try {
				resID = getResources()
			           .getIdentifier(info.iconResName,
		                   "drawable",
		                   getContext().getPackageName());
			}
			catch (Exception e){
				e.printStackTrace();
			}
		    icon = getResources().getDrawable(resID);
		}
		else {
			if (MyApplication.getInstance().getIconCache().containsKey(info.iconKey)){ //icon has been already saved in ram
				icon = MyApplication.getInstance().getIconCache().get(info.iconKey);
			}
			else
				icon = getResources().getDrawable(R.drawable.ic_search_ad);
		}
	    
		//create rounded icon drawn with mask
	    if (!ready){
		    // Takes the smallest of the dimension resource and the current width and height; for
		    // example, 144 px with width 200 and height 180 gives 144 for both.
		    width = height = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width),
		    		Math.min(width,height));
			Bitmap iconMask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
			// The mask must match the icon size exactly, because drawIcon draws it at 0,0 without
			// scaling; the original bitmap is recycled once the scaled copy exists.
			if (width != iconMask.getWidth() || height != iconMask.getHeight()) {
				   Bitmap old = iconMask;
	               iconMask = Bitmap.createScaledBitmap(old, width, height, true);
				   old.recycle();
			}       
			drawIcon(getContext(), width, height, iconMask);
			this.setImageDrawable(icon);
	    }
	    
	    ready = true;
	}

	/**
	 * The download threads in loadAd call this, so the UI update is posted to the main looper.
	 * With an icon, it shows the icon and copies info.name into the label; with no icon, the view
	 * is hidden.
	 */
	protected void refreshIcon(){
		Handler handler = new Handler(Looper.getMainLooper());
		//refresh gui in uithread
		handler.post(new Runnable() {
		  public void run() {
			if (icon != null){
				//give new icon
				AdIconView.this.setImageDrawable(icon);
				//give new label
				TextView textView = (TextView)((IconLayout) getParent().getParent().getParent()).findViewById(R.id.label);
				textView.setText(info.name);
				}
			else {
				AdIconView.this.setVisibility(GONE);
			}
		  }
		});
	}
	
	/**
	 * Renders icon into a width-by-height ARGB bitmap and stores it as both icon and defaultIcon.
	 * Components that match known substrings get a bundled replacement image. Anything else keeps
	 * its own image; when a mask is given and the entry isn't custom, it is drawn flat: a grey
	 * background, the image enlarged on every side, then clipped to the mask.
	 */
	public void drawIcon(Context context, int width, int height, Bitmap flatMask){
		Drawable tempIcon;
		
		// Repeat calls reuse the cached bitmap; if defaultIcon has empty bounds, icon is left
		// unchanged.
		if (drawn){ //icon already drawn before, no need to redo
			if (!defaultIcon.getBounds().isEmpty())
				icon = defaultIcon;
		}
		else {	//create flat or default design icon
			boolean shouldBeFlat = false;
			
			// The inset is 7% of each side, and only when masking. For width 144, (int)(144*0.07)
			// gives 10, so the image spans -10 to 154 and overflows by 10 px on each side, and the
			// mask trims the edges.
			int insetValue = flatMask != null ? (int) (width*0.07) : 0;
			int insetValueh = flatMask != null ? (int) (height*0.07) : 0;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			// Matches on the component's package and class names. With no intent, no component, or
			// a custom entry this is "", so no branch matches and the icon's own image is used.
			String c = componentNameOf(intent, isCustom);
			
			//select icon based on application
			if (c.contains("com.facebook.katana.")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_facebook);
			}
			else if (c.contains("PeopleActivity") || c.contains("htccontacts.Browse")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_contacts);
			}
			else if (c.contains("calculator")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_calc);
			}
			else if (c.contains("DialtactsActivity") || c.contains("Dialer")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_phone);
			}
			else if (c.contains("camera")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_camera);
			}
			else if (c.contains("Gallery") || c.contains("AlbumMain")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_photos);
			}
			else if (c.contains("ClockPackage") || c.contains("com.android.deskclock")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_clock);
			}
			else if (c.contains("com.android.email")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_mail);
			} 
			else if (c.contains("com.google.android.maps.MapsActivity")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_maps);
			}
			else if (c.contains("com.android.settings.Settings")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_settings);
			} 
			else if (c.contains("android.app.music") || c.contains("MusicBrowser")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_music);
			} 
			else if (c.contains("com.android.vending")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_playstore);
			} 
			else if (c.contains("calendar")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_calendar);
			} 
			else if (c.contains("ConversationComposer") || c.contains("ui.ConversationList")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_messages);
			} 
			else if (c.contains("Memo") || c.contains("Notes")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_notes);
			} 
			else if (c.contains("myfiles") || c.contains("FileManager")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_folder);
			} 
			else if (c.contains("com.google.android.apps.chrome")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_chrome);
			} 
			else if (c.contains("com.google.android.youtube.app")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_youtube);
			} 
			else if (c.contains("com.dropbox.android")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_dropbox);
			} 
			else if (c.contains("com.google.android.apps.docs")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_googledrive);
			}
			else if (c.contains("com.instagram.android")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_instagram);
			} 
			else if (c.contains("android.app.video")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_videos);
			} 
			else if (c.contains("com.twitter.android")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_twitter);
			} 
			else if (c.toLowerCase(Locale.ENGLISH).contains("weather")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_weather);
			} 
			else if (c.contains("VoiceSearchActivity")){
				tempIcon = context.getResources().getDrawable(R.drawable.ic_voice);
			} 
			else {
				// No known match: keep the entry's own image and mark it for the flat treatment.
				shouldBeFlat = true;
				tempIcon = icon;
			}
			// Bundled replacements are drawn as they are; only unmatched, non-custom icons with a
			// mask get the background and clipping.
			boolean isFlat = shouldBeFlat && flatMask != null && !isCustom;

			//give icon background
			if (isFlat){
				// Fills the whole bitmap before the image is drawn, so transparent areas of the
				// image show this grey.
				canvas.drawColor(Color.parseColor("#EEAAAAAA"));
				tempIcon.setBounds(-insetValue, -insetValueh, width+insetValue, height+insetValueh);
			}				
			else	{
				tempIcon.setBounds(0, 0, width, height);
			}
			tempIcon.draw(canvas);

			if (isFlat){
				//cut image to round shape with mask
				Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the drawn pixels only where the mask is opaque and scales their
				// alpha by the mask's, so the area outside the rounded shape becomes transparent.
				xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(flatMask, 0, 0, xferPaint);
				xferPaint.setXfermode(null);
			}
			
			//store the drawn icon
			icon = new BitmapDrawable(context.getResources(), bitmap);
			icon.setBounds(0, 0, width, height);
			
			defaultIcon = icon;
			drawn = true;
		}
	}

	/**
	 * The component as "package/class". Returns "" rather than null so callers can call contains
	 * directly.
	 */
	public static String componentNameOf(Intent intent, Boolean isCustom) {
		String c = "";
		// Custom entries never yield a component string, even when they carry an intent with a
		// component.
		if (intent != null && !isCustom) {
			ComponentName cn = intent.getComponent();
			if (cn != null) {
				c = cn.flattenToString();
			}
		}			
		return c;
	}
	
	
	
	//ad loading
	public void loadAd(final Context context, final int width, final int height, final Bitmap flatMask){
		// Each call uses the ad source chosen by this assignment.
		mode = 1;
		
		switch(mode){
		//startapp ad
		case 1:
			final StartAppNativeAd nativeAd = new StartAppNativeAd(context);
			// Requests a single native ad whose image is downloaded automatically at 150x150; the
			// listener reads only the first entry.
			NativeAdPreferences pref = new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true).setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
			AdEventListener listener = new AdEventListener() {
				public void onReceiveAd(Ad arg0) {	
                    ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                    // An empty list leaves the view unchanged.
                    if (ads.size() > 0) {
                        final NativeAdDetails ad = ads.get(0);
                        // The ad's title and image replace the entry's name and icon. Clearing
                        // drawn makes drawIcon render again at the given size and mask, and
                        // refreshIcon then shows the result on the UI thread.
                        info.name = ad.getTitle(); 
                        icon = new BitmapDrawable(context.getResources(), ad.getImageBitmap());
                        loaded = true; //trigger refresh         
                        drawn = false;
                        drawIcon(context, width, height, flatMask);
                        refreshIcon();
                        
                        // The impression is reported right after the refresh is posted. From then
                        // on, a tap on the enclosing IconLayout reports a click to the ad SDK.
                        ad.sendImpression(context);
                        ((IconLayout) getParent().getParent().getParent()).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								   ad.sendClick(context);
							}
						});
                    }				
				}
				// A failed request leaves the current icon and name in place.
				public void onFailedToReceiveAd(Ad arg0) {
				}
			};
			nativeAd.loadAd(pref, listener);
			break;
			
		// Fetches the icon image and the title line on two separate threads. Each thread redraws
		// and refreshes once its own value is in and the other value is non-null. An exception in
		// either thread still calls refreshIcon, which hides the view if icon is null.
		case 2:
			TextView textView = (TextView) findViewById(R.id.label);
			textView.setText("loading .. ");
		     Thread thread = new Thread(new Runnable() {

			      public void run() {
			    	    try {
			    	        URL newurl = new URL("http://www.iconfeed.example/icon/indexg.php"); 
			    	    
			    	        // createFromStream gives null when the data can't be decoded; the
			    	        // throw below then reaches the catch, which still refreshes.
			    	        icon = Drawable.createFromStream(newurl.openStream(), null);
			    	        
			    	        //throw error to skip decoding and return empty ad card if no icon
			    	        if (icon == null)
			    	        	throw new IllegalArgumentException("No icon received");
			    	        
			    	        if (info.name != null){
			    	        	loaded = true; //trigger refresh       
			    	        	drawIcon(context, width, height, flatMask);
			    	            refreshIcon();
			    	        }
			    	    } catch(Exception ex) { ex.printStackTrace(); refreshIcon();}
			      }
			    });
			    
		     thread.start();
			
		     Thread t2 = new Thread(new Runnable() {

				      public void run() {
				    	    try {
				    	    	 String theUrl = "http://iconfeed.example/icon/title.txt"; 
				    	    	    URL url = new URL(theUrl);
				    	    	    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				    	    	    String inputLine;
				    	    	    inputLine = in.readLine();
				    	    	    // Only the first line is used as the title; a missing or empty
				    	    	    // line counts as a failure.
				    	    	    if  (inputLine == null || inputLine.length()==0) 
				    	    	    	throw new IllegalArgumentException("No title received");

				    	    	    info.name = inputLine;
				    	    	    
				    	    	    if (icon != null){
				    	    	    	loaded = true; //trigger refresh       
				    	    	    	drawIcon(context, width, height, flatMask);
					                    refreshIcon();
				    	    	    }
				    	    	    }
				    	    catch(Exception ex) { ex.printStackTrace(); refreshIcon();}
				      }
				    });
			
		     t2.start();
			break;
		}
	}	

	
}
