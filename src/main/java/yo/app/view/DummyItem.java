package yo.app.view;

/**
 * A row of a plain list: the title shown and the id the click handler acts on.
 */
public class DummyItem {
	public String title;
	public String id;

	/**
	 * The id is not shown; the title alone is what the row displays.
	 */
	public DummyItem(String title, String id) {
		this.title = title;
		this.id = id;
	}

	/**
	 * The list shows this text in the row's text view.
	 */
	@Override
	public String toString() {
		return title;
	}
}
