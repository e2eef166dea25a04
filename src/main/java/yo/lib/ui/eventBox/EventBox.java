/*
 * Skinned container whose content is a ChristmasBadge built from the given atlas and moment model.
 */
package yo.lib.ui.eventBox;

import rs.lib.controls.RsSkinnedContainer;
import rs.lib.texture.TextureAtlas;

import yo.lib.model.location.moment.MomentModel;

public class EventBox extends RsSkinnedContainer {
	public EventBox(TextureAtlas atlas, MomentModel momentModel) {
		super(new ChristmasBadge(atlas, momentModel));
	}
}
