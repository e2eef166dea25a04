package yo.widget.small;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;

import yo.app.lib.R;
import yo.widget.WidgetInfo;

/**
 * The smallest widget, one cell: the mini widget's content, and where the cell is at most 70 dp
 * wide only the temperature and the sky icon.
 */
public class NanoWidgetController extends MiniWidgetController {
	private static final int NARROW_WIDTH_DP = 70;

	public NanoWidgetController(Context context, WidgetInfo info) {
		super(context, info);
	}

	/**
	 * An unknown width (0: the launcher sent no size, or Android before 4.1 has no widget options)
	 * counts as narrow.
	 */
	@TargetApi(16)
	@Override
	protected int getLayoutId() {
		int width = 0;
		// getAppWidgetOptions() needs API 16; older devices keep a width of 0.
		if (Build.VERSION.SDK_INT >= 16)
			width = AppWidgetManager.getInstance(myContext).getAppWidgetOptions(getId()).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		// Exactly 70 dp still gets the narrow layout; 71 dp and up get the full one.
		return width <= NARROW_WIDTH_DP ? R.layout.nano_70_widget_layout : R.layout.nano_widget_layout;
	}
}
