/*
 * Builds an optional on-screen debug toolbar and an Android dialog of diagnostic actions. When the
 * debug virtual-reality option is on, it also switches the app model into a fixed, scripted time
 * and weather scene. Option-change events are re-queued onto the GL thread, where reflectOptions
 * shows, hides or lazily creates the toolbar and toggles the scripted scene. Toolbar buttons start
 * the tutorial, force garbage collection, play pool sounds or open the actions dialog; the dialog
 * is opened through the main-thread queue and hops back to the GL thread to dump the sprite tree.
 * dispose detaches the options listener that afterPreload attached.
 */
package yo.app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayTrace;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.sound.RsMediaPlayer;
import rs.lib.sound.RsSoundPool;
import rs.lib.time.TimeUtil;
import rs.lib.util.RandomUtil;
import rs.lib.util.StringUtil;

import yo.app.App;
import yo.app.lib.R;
import yo.app.model.AppModel;
import yo.app.view.screen.AppScreen;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;

public class DebugPanelController {
	private RsFlowContainer myView;
	App myApp;
	private Dialog myDebugActionsDialog;
	String myTestSoundPath;
	/**
	 * Last applied scripted-scene state; updateVirtualReality compares against it so the model is
	 * only rewritten on a transition. It is set before any asset loading, so a failed load is not
	 * retried until the option is turned off and on again.
	 */
	private boolean myIsVirtualReality = false;
	/**
	 * Promo weather JSON is loaded from assets once and time-shifted only on that first load;
	 * later switches into the scene reuse the cached, already shifted object.
	 */
	private JSONObject myCurrentWeatherForPromoJson;
	private JSONObject myForecastForPromoJson;
	private RsSoundPool mySoundPool;
	private RsMediaPlayer myMediaPlayer;
	
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Options change on the main thread; the panel lives on the GL thread.
			myApp.glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					DebugPanelController.this.reflectOptions();
				}
			});
		}
	};
	private EventListener onTutorialAction = new EventListener() {

		@Override
		public void onEvent(Event e) {
			myApp.getViewController().getTutorialController().start();
		}
	};
	private EventListener onGarbageCollectorAction = new EventListener() {

		@Override
		public void onEvent(Event e) {
			System.gc();
		}
	};
	private EventListener onAAction = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// With the default name this plays the pool path "yolib/loud/seagull1" at a tenth of
			// full volume, while button b plays "yolib/seagull1" at volume 1.
			testPoolSound("loud/" + myTestSoundPath, 0.1f);
		}
	};
	private EventListener onBAction = new EventListener() {
		@Override
		public void onEvent(Event e) {
			testPoolSound(myTestSoundPath, 1);
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable () {
				@Override
				public void run() {
				}
			});
		}
	};
	private EventListener onMenuAction = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Opening the dialog touches Android views, so the toolbar click is moved to the
			// main-thread queue before the dialog is created or shown.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable () {
			
				@Override
				public void run() {
					openDebugActionsDialog();
				}
			});
		}		
	};
	

	public DebugPanelController(App app) {
		myApp = app;
		myTestSoundPath = "seagull1";
	}
	
	/**
	 * Applies the current options once right after registering, so the panel and scene match
	 * options that were set before the listener existed.
	 */
	public void afterPreload() {
		Options.geti().onChange.add(onOptionsChange);
		reflectOptions();
	}

	public void dispose() {
		// Only the listener is removed; the toolbar is not taken off the HUD here.
		Options.geti().onChange.remove(onOptionsChange);
	}
	
	/**
	 * The toolbar and sound pool are created together on first show, so the a and b handlers that
	 * use mySoundPool cannot fire before it exists. Hiding also invalidates the screen so it is
	 * redrawn without the toolbar.
	 */
	final void reflectOptions() {
		AppScreen screen = myApp.getView().screen;
		this.updateVirtualReality(OptionsDebug.isVirtualReality());
		if (OptionsDebug.isPanelVisible()) {
			if (myView == null) {
				myView = createView();
				mySoundPool = new RsSoundPool(myApp.getSoundManager());
				screen.getTopHud().addChild(myView);
			}
			myView.setVisible(true);
		}
		else if(myView != null) {
			myView.setVisible(false);
			screen.invalidate();
		}
	}
	
	private void testSound() {
		String name = "rooster-" + StringUtil.zeroPad(RandomUtil.rangeInt(1, 3));
		String path = "yolib/" + name;
		float pan = RandomUtil.range2(-1, 1);

		RsSoundPool.Sound sound = mySoundPool.requestSound(path);
		sound.loop = 0;
		sound.pan = pan;
		sound.volume = 1;
		sound.start();
	}
	
	final void testPoolSound(String name, float volume) {

		// Names are relative to "yolib/", so callers pass "seagull1" or "loud/seagull1"; pan is
		// centred and looping set to 0 on every call.
		String path = "yolib/" + name;

		RsSoundPool.Sound sound = mySoundPool.requestSound(path);
		sound.loop = 0;
		sound.pan = 0;
		sound.volume = volume;
		sound.start();
	}
	
	private void testSound2(float volume) {
		String path = "yolib/rain_universal.ogg";

		// Each call builds a fresh player and stores it in myMediaPlayer, replacing the reference
		// to any earlier one.
		myMediaPlayer = new RsMediaPlayer(myApp.getSoundManager(), path);
		myMediaPlayer.setVolume(volume);
		myMediaPlayer.setPan(0);
		myMediaPlayer.setPlay(true);
		myMediaPlayer.run(true);

	}
	
	/**
	 * Test share.
	 */
	protected void testShare() {
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable () {
		
			@Override
			public void run() {
				myApp.getController().getShareController().share();
			}
		});
	}

	private RsFlowContainer createView() {
		HorizontalLayout layout = new HorizontalLayout();
		// The gap scales with DeviceProfile.dpiScale, so at scale 2 the buttons sit 20 units
		// apart.
		layout.setGap(10 * DeviceProfile.dpiScale);
		RsFlowContainer flow = new RsFlowContainer(layout);
		flow.name = "Debug Panel";
		// Every button follows the same steps: init, attach a listener, set a short label with
		// align 1; the addChild order fixes the sequence M, Tu, GC, a, b in the horizontal layout.
		RsButton button = new RsButton();
		button.init();
		button.onAction.add(onMenuAction);
		button.requestLabel().setText("M");
		button.requestLabel().align = 1;
		flow.addChild(button);
		
		
		button = new RsButton();
		button.init();
		button.requestLabel().setText("Tu");
		button.requestLabel().align = 1;
		button.onAction.add(onTutorialAction);
		flow.addChild(button);
 		
		button = new RsButton();
		button.init();
		button.requestLabel().setText("GC");
		button.requestLabel().align = 1;
		button.onAction.add(onGarbageCollectorAction);
		flow.addChild(button);
 		
		button = new RsButton();
		button.init();
		button.requestLabel().setText("a");
		button.requestLabel().align = 1;
		button.onAction.add(onAAction);
		flow.addChild(button);
 		
		button = new RsButton();
		button.init();
		button.requestLabel().setText("b");
		button.requestLabel().align = 1;
		button.onAction.add(onBAction);
		flow.addChild(button);
 		
		return flow;
	}
	
	public void openDebugActionsDialog() {
		// The dialog is built once and reused, so later opens keep the same list and adapter.
		if (myDebugActionsDialog == null) {
			myDebugActionsDialog = this.createDebugActionsDialog();
		}
		myDebugActionsDialog.show();
	}
	
	private Dialog createDebugActionsDialog() {
		Context context = myApp;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.debug_actions_layout, null);
		
		final ListView actionsList = (ListView)v.findViewById(R.id.debug_actions_view);
		
		// Each item pairs a visible title with an id that onItemClick dispatches on; a new action
		// needs both an entry here and a matching branch below.
		DummyAdapter adapter = new DummyAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, new DummyItem[]{
				new DummyItem("Dump Sprite Tree", "dumpSpriteTree"),
				new DummyItem("Dump memory", "dumpMemory")
		});
		
		actionsList.setAdapter(adapter);
		actionsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View item, int position, long id) 
			{
				// The clicked item is read back from the list's adapter by position; an id
				// matching neither branch is ignored.
				String actionId = ((DummyItem)actionsList.getAdapter().getItem(position)).id;
				if (actionId.equals("dumpSpriteTree")) dumpSpriteTree();
				else if (actionId.equals("dumpMemory")) dumpMemory();
			}

			private void dumpSpriteTree() {
				// The click arrives on the main thread, so the stage is read and formatted in a
				// task queued to the GL thread.
				DebugPanelController.this.myApp.glThreadController.queueEvent(new Runnable() {
					@Override
					public void run() {
						D.p(DisplayTrace.format(myApp.getView().getStage()));
					}
				});
			}

			// Figures use integer division by 1024*1024, so 268435456 bytes prints as 256MB; the
			// third figure is maxMemory minus totalMemory.
			private void dumpMemory() {
				// Trigger the garbage collector.
				System.gc();
				// Log how much memory we have in total and consumed.
				D.p("Available: " + Runtime.getRuntime().maxMemory()/(1024*1024) + "MB" +
						"\n\tConsumed: " + Runtime.getRuntime().totalMemory()/(1024*1024) + "MB" +
						"\n\tFree: " + (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())/(1024*1024) + "MB");

			}
						
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		
		return builder.create();
	}
	
	
	/**
	 * Turning the scene off clears the debug clock, season and weather overrides and returns the
	 * moment to live time before re-applying the model. Turning it on pins the clock, forces
	 * summer and substitutes promo weather.
	 */
	private void updateVirtualReality(boolean isVR) {
		if (myIsVirtualReality != isVR) {
			myIsVirtualReality = isVR;
			AppModel model = myApp.getModel();
			Location location = model.getLocation();
			MomentModel momentModel = model.getMomentModel();
			float timeZone = momentModel.moment.getTimeZone();
			if (!isVR) {
				TimeUtil.debugGmt = null;
				momentModel.moment.goLive();
				momentModel.moment.invalidateAll();
				momentModel.day.setDebugSeasonId(null);
				location.weather.current.metar.setDebugJson(null);
				location.weather.forecast.setDebugJson(null);
				momentModel.invalidateAll();
				momentModel.apply();
			}
			else {
				// move to 2014 spring
				Date debugDate = new Date(114, 3, 15, 7, 20, 0);
				debugDate = TimeUtil.clone(debugDate);
				// Subtracts the location's offset from the wall time set above; with timeZone 2
				// the hour goes from 7 to 5, and a fractional offset such as 5.5 is cast to 5.
				debugDate.setHours(debugDate.getHours() - (int)timeZone);
				TimeUtil.debugGmt = debugDate;
				D.p("TimeUtil.debugGmt=" + debugDate + ", timeZone=" + timeZone);
				momentModel.day.setDebugSeasonId(SeasonMap.SEASON_SUMMER);
				momentModel.moment.invalidateAll();
				momentModel.moment.apply();
						

				// Taken after debugGmt is assigned and passed to re-anchor the current-weather
				// JSON's start time.
				Date currentDate = TimeUtil.createGmt();
				
				if (myCurrentWeatherForPromoJson == null) {
					try {
						myCurrentWeatherForPromoJson = JsonUtil.loadFromAssets("weather/currentForPromo.js");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Load failures are only printed. On failure the method returns before the
					// forecast and the final invalidate and apply, while the pinned clock and
					// season have already been applied.
					if (myCurrentWeatherForPromoJson == null) {
						// stop if nothing is loaded
						return;
					}
					
					DebugWeatherUtil.adjustCurrentDomStartTime(myCurrentWeatherForPromoJson, currentDate);
				}
				
				location.weather.current.metar.setDebugJson(myCurrentWeatherForPromoJson);
				
				
				if (myForecastForPromoJson == null) {
					try {
						myForecastForPromoJson = JsonUtil.loadFromAssets("weather/forecastForPromo.js");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (myForecastForPromoJson == null) {
						// stop if nothing is loaded
						return;
					}
					
					// The forecast is shifted by the location's time-zone offset rather than by a
					// timestamp.
					DebugWeatherUtil.adjustForecastDomStartTime(myForecastForPromoJson, timeZone);
				}
				
				location.weather.forecast.setDebugJson(myForecastForPromoJson);
						

				// Re-applied last so the model picks up both weather overrides together.
				momentModel.invalidateAll();
				momentModel.apply();
			}
		}
	}

	/**
	 * Null until the panel has first been shown.
	 */
	public RsFlowContainer getView() {
		return myView;
	}
}
