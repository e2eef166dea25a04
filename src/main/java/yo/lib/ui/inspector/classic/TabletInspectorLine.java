/*
 * Base for one row of the classic inspector. attach stores the host, lets the subclass build its
 * view in doAttach, adds that view to the given layer and fills it through update. detach reverses
 * these steps, removing the view from its current parent and clearing the host, so isAttached is
 * just a check on the host. Subclasses rely on myHost being non-null inside update and the color
 * helpers.
 */
package yo.lib.ui.inspector.classic;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.YoLibrary;
import yo.lib.model.weather.model.Weather;
import yo.lib.model.yodata.YoDataEntity;
import yo.lib.ui.weather.WeatherUi;

public abstract class TabletInspectorLine {
	protected ClassicInspector myHost;

	public abstract void doAttach();

	public abstract void doDetach();

	public abstract void update();
	
	public abstract DisplayObject getView();

	public void attach(ClassicInspector parent, DisplayObjectContainer layer) {
		myHost = parent;
		doAttach();
		layer.addChild(getView());
		update();
	}

	public void detach() {
		doDetach();
		DisplayObject view = getView();
		DisplayObjectContainer parent = view.parent;
		// Expects the view to still have a parent, namely the layer it was added to in attach.
		parent.removeChild(view);
		// Cleared last, because doDetach may still use the host, as ProviderLine does to
		// unregister its swipe listener.
		myHost = null;
	}

	public boolean isAttached() {
		return myHost != null;
	}

	protected int getParamColor(YoDataEntity param) {
		return getParamColor(param, -1);
	}
	
	/**
	 * A defaultColor of -1 is replaced by 0xffffff. A parameter with an error gets 0xe21d1d,
	 * unless the error is "notProvided", which keeps the default. An error-free parameter from
	 * source "pws" gets 0x2643 only when the weather UI has highlightPwsParams set.
	 */
	protected int getParamColor(YoDataEntity param, int defaultColor) {
		int color = defaultColor;
		if (color == -1) {
			color = 0xffffff; 
		}
		if (param.error != null) {
			if (param.error == "notProvided") {
				// no color
			}
			else {
				color = 0xe21d1d;
			}
		}
		else {
			Weather weather = myHost.getMomentModel().weather;
			if (weather.isExpired()) {
			}
			WeatherUi ui = YoLibrary.getThreadInstance().weaterUi;
			if (param.source == "pws" && ui.highlightPwsParams) {
				color = 0x2643;
			}
		}
		return color;
	}
	
	/**
	 * Returns NaN when no highlight applies; expired weather takes precedence over a "pws" source.
	 */
	protected float getParamHighlightColor(YoDataEntity param) {
		float color = Float.NaN;
		Weather weather = myHost.getMomentModel().weather;
		if (weather.isExpired()) {
			color = 0x813d01;
		}
		else if (param.source == "pws") {
			color = 0x2643;
		}
		return color;
	}


}
