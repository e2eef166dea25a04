/*
 * Holds the handle of one raw resource, for Resources.openRawResource.
 */
package yo.app.free;

public final class R$raw {
	public static final int gtm_analytics = 2131099648;
}
