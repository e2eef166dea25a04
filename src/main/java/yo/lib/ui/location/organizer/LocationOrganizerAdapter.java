package yo.lib.ui.location.organizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rs.lib.locale.RsLocale;

import yo.lib.R;

/**
 * Rows of the location organizer over the activity's own list, so changes made through the
 * adapter show in that list and the other way round. Each row has the location name, with a home
 * mark, and an info button that carries the row position as its tag.
 */
public class LocationOrganizerAdapter extends ArrayAdapter<LocationOrganizerItem> {
	private LayoutInflater myInflater;
	private View.OnClickListener myOnInfoButtonClickListener;

	public LocationOrganizerAdapter(Context context, List<LocationOrganizerItem> items) {
		super(context, R.layout.location_organizer_item, items);
		myInflater = LayoutInflater.from(context);
	}

	public void setOnInfoButtonClickListener(View.OnClickListener listener) {
		myOnInfoButtonClickListener = listener;
	}

	public void addItem(LocationOrganizerItem item) {
		add(item);
	}

	public void addItem(int index, LocationOrganizerItem item) {
		insert(item, index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so everything below is set on every call; otherwise a reused row
		// would keep another row's text and tag.
		if (convertView == null) convertView = myInflater.inflate(R.layout.location_organizer_item, parent, false);
		LocationOrganizerItem item = getItem(position);

		String text = item.name;
		// home wins over homeMark: "Home: Paris" for the separate row, "Paris (Home)" for the
		// marked row in the list.
		if (item.home) text = RsLocale.get("Home") + ": " + text;
		else if (item.homeMark) text += " (" + RsLocale.get("Home") + ")";
		((TextView) convertView.findViewById(R.id.location_name)).setText(text);

		View infoButton = convertView.findViewById(R.id.info_button);
		// The position is set again on each call because a recycled view still carries the
		// position of its old row. The listener reads this tag to find the row.
		infoButton.setTag(position);
		infoButton.setOnClickListener(myOnInfoButtonClickListener);
		return convertView;
	}
}
