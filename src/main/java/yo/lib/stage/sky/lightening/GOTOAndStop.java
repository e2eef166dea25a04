package yo.lib.stage.sky.lightening;

import java.util.ArrayList;

import rs.lib.display.DisplayUtil;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Point;
import rs.lib.pixi.Texture;
import rs.lib.texture.TextureAtlas;

/**
 * A clip of named frames that is only moved to a frame by its name, never played.
 */
public class GOTOAndStop extends MovieClip {
	private ArrayList myLabels;

	private GOTOAndStop(Texture[] textures, ArrayList labels) {
		super(textures);
		myLabels = labels;
	}

	/**
	 * A clip of the atlas regions whose names start with the prefix, in name order, each frame
	 * labelled with its region name; null when there are none.
	 */
	public static GOTOAndStop create(TextureAtlas atlas, String prefix) {
		// Labels and textures come from the same prefix, so the label at an index names the frame
		// at that index.
		ArrayList labels = atlas.getNames(prefix);
		// No matching regions gives null, which callers must check for.
		if (labels.size() == 0) return null;
		return new GOTOAndStop(atlas.createTextures(prefix), labels);
	}

	/**
	 * An unknown label leaves the frame as it is.
	 */
	public void gotoAndStop(String label) {
		int index = myLabels.indexOf(label);
		// indexOf gives -1 for a label not in the list.
		if (index != -1) gotoAndStop(index);
	}

	public ArrayList getLabels() {
		return myLabels;
	}

	/**
	 * Places the clip at a stage point, through its parent's transform when it has a parent.
	 */
	public void setGlobalPosition(Point p) {
		// Without a parent, the stage point is used as the local position.
		Point local = parent == null ? p : DisplayUtil.globalToLocal(parent, p);
		setX(local.x);
		setY(local.y);
	}
}
