/*
 * Common base for sky boxes: it keeps the shared SkyModel and forwards model change events to
 * doSkyChange. It does this only while the box's content is visible, attaching the listener on
 * show and detaching it on hide. Subclasses override doSkyChange and can use layoutExpandChildren
 * to fill the box.
 */
package yo.lib.stage.sky;

import java.util.ArrayList;

import rs.lib.display.RsBox;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.sky.model.SkyModel;

/**
 * Base class for all sky boxes.
 */
public class SkyPartBox extends RsBox {

	private EventListener onSkyChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			doSkyChange((DeltaEvent)e);
		}
	};
	
	protected SkyModel myModel;

	public SkyPartBox (SkyModel model) {
		super();
		myModel = model;
	}
	
	@Override
	protected void setContentVisible (boolean v) {
		// The equality check keeps the listener from being added twice or removed when it was
		// never added.
		if (myIsContentVisible != v) {
			super.setContentVisible(v);
			if (v) {
				myModel.onChange.add(onSkyChange);
			}
			else {
				myModel.onChange.remove(onSkyChange);
			}
		}
	}
	
	/**
	 * Override this method to handle sky change
	 */
	protected void doSkyChange (DeltaEvent e) {
		
	}
	
	public SkyModel getModel () {
		return myModel;
	}
		
	public YoStageModel getStageModel () {
		return myModel.stageModel;
	}
	
	/**
	 * Each RsBox child gets bounds (0, 0, width, height); children of other types keep their own
	 * size.
	 */
	protected void layoutExpandChildren() {
		for(DisplayObject child:(ArrayList<DisplayObject>)children) {
			if(child instanceof RsBox) ((RsBox)child).setBounds(0, 0, getWidth(), getHeight());
		}
		
	}

}
