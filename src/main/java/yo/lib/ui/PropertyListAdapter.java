/*
 * Binds a list of PropertyListItem objects to row views: each row, recycled or newly inflated,
 * gets the item's title and summary, and the row is tagged with its item.
 */
package yo.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rs.lib.ui.PropertyListItem;

import yo.lib.R;

public class PropertyListAdapter extends ArrayAdapter {

    private LayoutInflater myInflater;
    private int myResource;

    /**
     * The resource id is inflated as the whole row layout in getView, so that layout must contain
     * views with ids title and summary.
     */
    public PropertyListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		myResource = textViewResourceId;
        myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = myInflater.inflate(myResource, parent, false);

		PropertyListItem item = (PropertyListItem)getItem(position);
		
		TextView titleView = (TextView)convertView.findViewById(R.id.title);
		titleView.setText(item.title);
		
		// A null summary becomes an empty string, so a recycled row never keeps the previous
		// item's text.
		String summary = (item.summary != null)?item.summary:"";
		TextView summaryView = (TextView)convertView.findViewById(R.id.summary);
		summaryView.setText(summary);
		convertView.setTag(item);
		
		return convertView;
    }

}
