/*
 * Handles taps on launcher icons. Taps are dropped while the page fragment has pendingAdd set. A
 * tap on an icon inside a closed folder toggles that folder, and a tap on a folder icon toggles
 * it. Outside uninstall mode, the icon's own intent is started unless its action marks it as a
 * custom ad. Otherwise, or if starting fails, an ad is shown from the network named by the
 * intent's type extra, or from a random one, with fallbacks when that network has nothing ready.
 * In uninstall mode, non-app entries only produce a toast.
 */
package com.eltero.plus8.launcher.drag;

import android.view.View;
import android.widget.Toast;

import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.s;
import com.eltero.plus8.MyApplication;
import com.eltero.plus8.R;
import com.eltero.plus8.model.AppEntry;
import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class IconClickListener implements View.OnClickListener {

	/**
	 * May be null; onClick then uses the fragment of the pager's current page and keeps it for
	 * later taps.
	 */
	private IconPageFragment fragment;
	
	public IconClickListener(IconPageFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {

		if(fragment==null){
			fragment = MyApplication.getInstance().pagerAdapter.getFragments().get(Home.pager.getCurrentItem());
		}
		
		//ignore clicks while an ad is pending
		if(fragment.pendingAdd)
			return;
		
		// The clicked view carries its IconLayout as a tag under the view_appinfo key.
		final IconLayout iconLayout = (IconLayout) view.getTag(R.string.view_appinfo);
		MyApplication application = MyApplication.getInstance();

		//icon inside an inactive folder: let the parent folder handle it
		if (iconLayout.getIconFragment().isCompactMode() && !iconLayout.getIconFragment().isDragTarget()){		
			// Climbs four parents from the folder's view pager to the folder icon that holds it.
			IconLayout parent = (IconLayout) ((IconPageFragment)iconLayout.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();		
			parent.getIconFragment().toggleFolder(parent);	
			return;
		}
		
		if (iconLayout.entry.type == AppEntry.TYPE_FOLDER){
			iconLayout.getIconFragment().toggleFolder(iconLayout);
			return;
		}
		
		if (!application.uninstallMode){
			//first try to launch the icon's own intent
			if (iconLayout.intent != null){
				String action = iconLayout.intent.getAction();
				// Intents with this action are never launched and go straight to the ad path.
				if (!action.equals("android.intent.action.SHOW_CUSTOM_AD")){
					// A launch failure is swallowed, and the tap falls through to showing an ad.
					try {
						fragment.startActivity(iconLayout.intent);
						return;
					} catch (Exception e) {		
					}						
				}				
			}
			
			//otherwise show an ad from the requested or a random network
			String type = iconLayout.intent != null ? iconLayout.intent.getStringExtra("type") : null;
			
			if(type==null || "random".equals(type)){		
				// Each of the three networks is equally likely to be picked.
				String[] networks = new String[] { "mobilecore", "startapp", "adcolony" };
				int idx = new Random().nextInt(networks.length);
				type = networks[idx];
			}
			
			// startapp loads a full ad and shows it when it arrives; if loading fails, it falls
			// back through the other two networks.
			if (type != null && type.equals("startapp")){
				final StartAppAd ad = new StartAppAd(fragment.getActivity());
				ad.loadAd(new AdEventListener() {
					
					@Override
					public void onReceiveAd(Ad arg0) {
						ad.showAd();		
					}
					
					@Override
					public void onFailedToReceiveAd(Ad arg0) {
						s videoAd = new s();
						if (videoAd.b()){
							videoAd.f();
						}
						else
							MobileCore.showInterstitial(fragment.getActivity(), null);
						
					}
				});
			}
			else if (type != null && type.equals("adcolony")){
				s videoAd = new s();
				if (videoAd.b()){
					videoAd.f();
				}
				else {
					StartAppAd ad = new StartAppAd(fragment.getActivity());
					if (ad.isReady())
						ad.showAd();
					else
						MobileCore.showInterstitial(fragment.getActivity(), null);
				}
			}
			else {
				// Any other type, including mobilecore and unknown values, prefers a ready
				// MobileCore interstitial, then a ready StartApp ad, and otherwise the remaining
				// network.
				if (MobileCore.isInterstitialReady()){
					MobileCore.showInterstitial(fragment.getActivity(), null);
				}
				else {
					StartAppAd startappAd = new StartAppAd(fragment.getActivity());	
					
					s videoAd = new s();

					if (startappAd.isReady())
						startappAd.showAd();
					else
						videoAd.f();
				}

			}				
			return;
		}
		
		// In uninstall mode, app entries get no action here; every other type gets a toast.
		if (iconLayout.entry.type != AppEntry.TYPE_APP){
			Toast.makeText(fragment.getActivity(), "Can't uninstall " + iconLayout.entry.name , Toast.LENGTH_SHORT).show();
		}

	}
}
