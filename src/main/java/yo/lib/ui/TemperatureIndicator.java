/*
 * Shows the temperature from a MomentModel's weather as a centred bitmap text inside a skinned
 * container. While on stage it listens to the model and to the unit system, and it rebuilds the
 * text on either change. Listeners are attached in doStageAdded and detached in doStageRemoved.
 * The transparent and expandable flags choose among the default, expand, transparent and
 * transparent-expand skins, and the setters invalidate the skin so the next layout swaps it.
 */
package yo.lib.ui;

import rs.lib.controls.RsSkinnedContainer;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.unit.UnitManager;
import rs.lib.unit.Units;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.yodata.YoNumber;

public class TemperatureIndicator extends RsSkinnedContainer {

	private BitmapText myTxt;
	private MomentModel myMomentModel;
	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	private EventListener onUnitSystemChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Units change on the settings' (main) thread; the text is set on the indicator's.
			getThreadController().queueEvent(new Runnable() {
				public void run() {
					update();
				}
			});
		}
	};

	private DisplayObjectContainer myExpandSkin;

	public Signal onExpandableChange = new Signal();
	private boolean myIsExpandable = false;
	private DisplayObjectContainer myTransparentSkin;
	private boolean myIsTransparent = false;
	private DisplayObjectContainer myTransparentExpandSkin;
	
	

	public TemperatureIndicator(MomentModel momentModel) {
		super(null);
		myMomentModel = momentModel;
		name = "TemperatureIndicator";

	}
	
	protected void doInit() {
		BitmapText txt = DisplayUtil.createSimpleTextField("temperature");
		addChild(txt);
		myTxt = txt;
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		myMomentModel.onChange.add(onMomentModelChange);
		UnitManager.geti().onChange.add(onUnitSystemChange);
		// Refreshes at once because changes made while the indicator was off stage were not heard.
		update();
	}

	@Override
	protected void doStageRemoved() {
		super.doStageRemoved();
		myMomentModel.onChange.remove(onMomentModelChange);
		UnitManager.geti().onChange.remove(onUnitSystemChange);
	}
	
	public void setTransparent(boolean value) {
		if(myIsTransparent == value) return;
		
		myIsTransparent = value;
		invalidateSkin();
	}

	final void update() {
		YoNumber temperature = myMomentModel.weather.temperature;
		float value = temperature.getValue();
		String temp;
		// A temperature carrying an error shows as a question mark instead of its value.
		if (temperature.error != null) {
			temp = "?";
		} else {
			String postfix = Units.getPostfix(UnitManager.geti().getUnitSystem().getUnit("temperature"));
			// The value is formatted for the current unit system, and the unit's postfix from
			// Units is appended.
			temp = UnitManager.geti().formatAspect("temperature", value, false) + postfix;
		}
		myTxt.setText(temp);
		invalidate();
	}
	
	protected void doLayout() {
		if(stage == null) return;
		if(myIsInvalidSkin) updateSkin();
		// Centres the text and floors both coordinates to whole pixels; e.g. width 100 and text
		// width 31 give x = floor(50 - 15.5) = 34.
		myTxt.setX((float)Math.floor(getWidth()/2 - myTxt.getWidth()/2));
		myTxt.setY((float)Math.floor(getHeight()/2 - myTxt.getHeight()/2));
		DisplayUtil.hackSetSize(mySkin, actualWidth, actualHeight);
	}
	
	public BitmapText getTxt() {
		return myTxt;
	}
	
	public void setExpandable(boolean value) {
		// Returns early when nothing changes, so onExpandableChange listeners hear only real
		// toggles.
		if(value == myIsExpandable) return;
		myIsExpandable = value;
		invalidateSkin();
		onExpandableChange.dispatch(null);
	}
	
	public boolean isExpandable() {
		return myIsExpandable;
	}
	
	public void setExpandSkin(DisplayObjectContainer skin) {
		// Marks the skin invalid and requests layout, so the next doLayout calls updateSkin and
		// doPickSkin can return the new expand skin.
		myIsInvalidSkin = true;
		invalidate();
		myExpandSkin = skin;
	}
	
	/**
	 * Transparent mode starts from the transparent skin and normal mode from the default one.
	 * Expandable switches to the matching expand skin only when that skin is set; e.g. transparent
	 * and expandable with no transparent-expand skin yields the transparent skin.
	 */
	protected DisplayObjectContainer doPickSkin() {
		DisplayObjectContainer skin = myDefaultSkin;
		if(myIsTransparent) {
			skin = myTransparentSkin;
			if(myIsExpandable && myTransparentExpandSkin != null) skin = myTransparentExpandSkin;
		}
		else {
			if(myIsExpandable && myExpandSkin != null) skin = myExpandSkin;
		}
		return skin;
	}
	
	public void setTransparentSkin(DisplayObjectContainer value) {
		if(myTransparentSkin == value) return;
		myTransparentSkin = value;
		invalidateSkin();
	}
	
	public void setTransparentExpandSkin(DisplayObjectContainer value) {
		if(myTransparentExpandSkin == value) return;
		myTransparentExpandSkin = value;
		invalidateSkin();
	}

}
