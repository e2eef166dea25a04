package yo.app.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List adapter over DummyItems: each row is inflated from the given layout and shows the item's
 * title in the given text view.
 */
public class DummyAdapter extends ArrayAdapter {
	public DummyAdapter(Context context, int resource, int textViewResourceId, DummyItem[] items) {
		// Each row shows the item's toString(), which is its title.
		super(context, resource, textViewResourceId, items);
	}
}
