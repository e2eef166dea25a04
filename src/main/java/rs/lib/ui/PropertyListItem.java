package rs.lib.ui;

/**
 * A row of a property list: a title and an optional summary.
 */
public class PropertyListItem {
	public String title;
	/**
	 * May be null when the row has no summary.
	 */
	public String summary;

	public PropertyListItem(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}
}
