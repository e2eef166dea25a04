/*
 * Builds one InspectorFolder around the given inspector and temperature indicator and keeps its
 * open state and body alpha in step with the app. createView wires the folder to option changes,
 * stage resizes, moment-model changes, the folder's own actions and the inspector's init signal;
 * dispose removes these listeners and clears myFolder. Every path funnels into updateOpenState,
 * which decides whether the folder is open, and updateTransparent, which picks a target alpha that
 * setTargetAlpha fades to. createView must run before the other methods, which read myFolder
 * without a null check.
 */
package yo.app.view;

import android.os.Bundle;

import rs.lib.DeviceProfile;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.AlphaSkin;
import rs.lib.controls.ControlsEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.ui.InertiaScrollHelperEvent;

import yo.app.view.screen.AppScreen;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsInspector;
import yo.host.model.options.OptionsUi;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.ui.TemperatureIndicator;
import yo.lib.ui.inspector.Inspector;
import yo.lib.ui.inspector.InspectorFolder;

public class InspectorFolderController {
	InspectorFolder myFolder;
	AppScreen myHost;
	private ObjectAnimator myAlphaAnimator;
	Inspector myInspector;
	private MomentModel myMomentModel;
	private TemperatureIndicator myTemperatureIndicator;
	/**
	 * The inspector's swipe controller is used only after the inspector reports it is initialized,
	 * so the swipe listener is attached from this callback.
	 */
	private EventListener afterInspectorInit = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myInspector.isInitialized()) myInspector.getSwipeController().onScrollX.add(onContainerSwipeScroll);
		}
	};
	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(final Event event) {
			// Options change on the main thread; the folder lives on its own.
			myFolder.getThreadController().queueEvent(new Runnable() {
				@Override
				public void run() {
					// The folder may have been disposed between queuing and running, and dispose
					// marks that by nulling myFolder.
					if (myFolder == null) return;
					String id = (String) ((Bundle)event.getData()).get("id");
					// Only these two options can change the open target; every other option id is
					// ignored.
					if (OptionsInspector.SHOW.equals(id) || OptionsUi.FULL_HUD.equals(id)) {
						updateOpenState(false);
					}
				}
			});
		}
	};
	private EventListener onMomentModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			updateTransparent();
		}
	};

	private EventListener onStageResize = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			// Orientation feeds the open target on phones, so a resize can open or close the
			// folder.
			updateOpenState(false);
			updateTransparent();
		}
	};

	EventListener onContainerSwipeScroll = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			InertiaScrollHelperEvent e = (InertiaScrollHelperEvent)event;
			// The scroll offset becomes a fraction of the stage width: 540 px on a 1080 px stage
			// gives 0.5.
			float value = e.scrollX / myHost.stage.getWidth();
			myInspector.getLandscapeView().setScrollX(value);
		}
	};
	
	private EventListener onAction = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			ControlsEvent e = (ControlsEvent)event;
			String id = (String) (e.data);
			// Turning full HUD off makes updateOpenState's target false on its next run.
			if(id.equals(InspectorFolder.ACTION_CLOSE)) {
				OptionsUi.setFullHud(false);
			}
			
		}
	};
	private boolean myIsTransparent = false;
	/**
	 * Starts at 1, and setTargetAlpha skips equal values, so a first target of 1 runs no fade.
	 */
	private float myTargetAlpha = 1;
	
	public InspectorFolderController(AppScreen screen) {
		myHost = screen;
	}
	
	public InspectorFolder createView(Inspector inspector, TemperatureIndicator temperatureIndicator) {
		// A second call returns the existing folder unchanged, ignoring its arguments and adding
		// no listeners.
		if (myFolder != null) return myFolder;
		myMomentModel = myHost.getApp().getModel().getMomentModel();
		myInspector = inspector;
		myInspector.landscapeView = myHost.yostage;
		myTemperatureIndicator = temperatureIndicator;
		myFolder = new InspectorFolder(myInspector, myTemperatureIndicator);
		myFolder.init();
		// With initial set to true, the folder snaps to its starting state instead of animating.
		updateOpenState(true);
		myFolder.onAction.add(onAction);
		Options.geti().onChange.add(onOptionsChange);
		myHost.stage.onResize.add(onStageResize);
		myMomentModel.onChange.add(onMomentModelChange);
		// when inspector built, register InspectorFolderController.onContainerSwipeScroll
		myInspector.afterInit.add(afterInspectorInit);
		updateTransparent();
		return myFolder;
	}

	public void dispose() {
		// Does nothing before createView or after an earlier dispose.
		if (myFolder == null) return;
		myMomentModel.onChange.remove(onMomentModelChange);
		Options.geti().onChange.remove(onOptionsChange);
		myHost.stage.onResize.remove(onStageResize);
		myInspector.afterInit.remove(afterInspectorInit);
		myFolder.onAction.remove(onAction);
		// Mirrors afterInspectorInit, which adds this listener only once the inspector is
		// initialized.
		if ( myInspector.isInitialized()) myInspector.getSwipeController().onScrollX.remove(onContainerSwipeScroll);
		
		myFolder.dispose();
		myFolder = null;
	}

	final void updateOpenState(boolean initial) {
		
		boolean isFullHud = OptionsUi.isFullHud();
		boolean isOpen = OptionsInspector.isVisible();
		
		Boolean isPortrait = myHost.stage.isPortraitOrientation();
		boolean wantOpen = isFullHud && isOpen;
		// Open needs both full HUD and a visible inspector; on a phone in landscape the result is
		// false even when both hold, while on other devices it is true.
		boolean isOpenTarget = DeviceProfile.isPhone ? (wantOpen && isPortrait) : wantOpen;
		
		if (myFolder.isOpen() != isOpenTarget) {
			// The change snaps without animation on the first layout and in phone landscape, and
			// animates otherwise.
			if(initial || (DeviceProfile.isPhone && !isPortrait)) myFolder.setOpen(isOpenTarget);
			else myFolder.setOpenAnimated(isOpenTarget);
			updateTransparent();
			myHost.invalidate();
			myHost.apply();
		}
	}
	
	final void updateTransparent() {
		// Night means sun elevation below 3; for example, an elevation of 2.5 counts as night.
		boolean isNight = (myHost.getApp().getModel().getMomentModel().astro.sunMoonState.sunPosition.elevation < 3);
		// The folder fades out only when it is night, it shows the temperature indicator, and
		// setTransparent(true) was called.
		boolean isTransparent = isNight && myFolder.getView() == myTemperatureIndicator && myIsTransparent;
		AlphaSkin skin = myFolder.skin;
		float target = isTransparent ? 0 : skin.getDefaultAlpha();
		setTargetAlpha(target);
	}


	public InspectorFolder getView() {
		return myFolder;
	}

	public void setTransparent(boolean b){
		if (myIsTransparent == b) return;
		myIsTransparent = b;
		// A transparent folder also stops taking input.
		myFolder.setInteractive(!b);
		updateTransparent();
	}
	
	public void setTargetAlpha(float value) {
		AlphaSkin skin = myFolder.skin;
		// Without a skin, myTargetAlpha stays unchanged, so a later call with the same value still
		// tries again.
		if (skin == null) return;
		if (myTargetAlpha == value) return;
		myTargetAlpha = value;
		// One 250 ms animator on the skin body's alpha is created on first use and reused for
		// every later fade.
		ObjectAnimator a = myAlphaAnimator;
		if (a == null) {
			a = ObjectAnimator.ofFloat(skin.getBody(), "alpha");
			a.setDuration(250);
			myAlphaAnimator = a;
		}
		a.setFloatValues(value);
		// A running fade is cancelled so the restarted animator heads for the new value.
		if (a.isRunning()) {
			a.cancel();
		}
		a.start();
	}

	public TemperatureIndicator getTemperatureIndicator() {
		return myTemperatureIndicator;
	}
}
