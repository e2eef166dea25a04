/*
 * Offers a rating dialog once the app has been launched at least MIN_LAUNCH_COUNT times. start
 * arms a timer and subscribes to moment changes and native UI openings. Either of those events
 * disposes the controller before the timer fires, so the offer never interrupts the user. When the
 * timer ticks, showOffer runs on the main thread, and either dialog button records that the offer
 * was seen.
 */
package yo.app.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.util.Timer;

import yo.app.App;
import yo.host.model.HostModel;
import yo.host.model.options.OptionsGeneral;

public class RateOfferController {
	private static final int MIN_LAUNCH_COUNT = 10;
	/**
	 * Milliseconds, so the offer appears ten seconds after start.
	 */
	private static final long OFFER_DELAY = 10000;
	App myApp;

	private Timer myOfferTimer;

	private EventListener tickOffer = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			// The dialog is built from the main thread controller's queue, not inside the timer
			// callback.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					showOffer();
					
				}
			});
		}
	};
	
	private EventListener onMomentChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// Any change to the moment cancels the pending offer.
			dispose();
		}

	};
	
	private EventListener onUiOpen = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			dispose();
		}

	};
	
	public RateOfferController(App app) {
		myApp = app;
	}
	
	public void start() {
		// Below the launch threshold nothing is subscribed and no timer exists, so dispose returns
		// at once.
		if (OptionsGeneral.getLaunchCount() < MIN_LAUNCH_COUNT) return;
		myApp.getModel().getMomentModel().moment.onChange.add(onMomentChange);
		myApp.getController().getViewController().onNativeUiOpen.add(onUiOpen);
		myOfferTimer = new Timer(OFFER_DELAY,1);
		myOfferTimer.onTick.add(tickOffer);
		myOfferTimer.start();
		
	}
	
	public void dispose() {
		// A null timer means start never armed it or dispose already ran.
		if (myOfferTimer == null) return;
		myOfferTimer.onTick.remove(tickOffer);
		myOfferTimer.stop();
		myOfferTimer = null;
		myApp.getModel().getMomentModel().moment.onChange.remove(onMomentChange);
		myApp.getController().getViewController().onNativeUiOpen.remove(onUiOpen);

	}
	
	public void showOffer() {
		String message = RsLocale.get("Vote for YoWindow, thank you") + " :)";
		
		   AlertDialog.Builder builder = new AlertDialog.Builder(myApp);
		   builder.setMessage(message);
		   builder.setTitle("YoWindow");
		   
		   builder.setPositiveButton(RsLocale.get("Vote!"), new DialogInterface.OnClickListener()  {
		           public void onClick(DialogInterface dialog, int id) {
		        	   String url = HostModel.getProductRatePageUrl();
		        	   Intent i = new Intent(Intent.ACTION_VIEW);
		        	   i.setData(Uri.parse(url));
		        	   
		        	   // If no activity can open the product rate page URL, a fixed store URL is
		        	   // opened instead.
		        	   try {
		   				myApp.startActivity(i);
		   			} catch (ActivityNotFoundException e) {
		   				i = new Intent(Intent.ACTION_VIEW); 
		   				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app")); 
		   				myApp.startActivity(i); 
		   			}

		        	dialog.dismiss();
		        	// Both buttons set this flag, so declining counts the same as voting.
		        	OptionsGeneral.setRateOfferSeen(true);
		        	   
		           }
		       });
		   builder.setNegativeButton(RsLocale.get("Cancel"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            	OptionsGeneral.setRateOfferSeen(true);
		           }
		       });
		
		   AlertDialog alert = builder.create();
		   alert.show();
		
		
	}
}
