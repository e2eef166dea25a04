/*
 * Builds a moon from a texture atlas: a dark-side disc with a 16-frame phase clip drawn over it.
 * Both are pivoted at their centres, so position, scale and rotation act around the moon's middle.
 * Set atlas before init runs; setDarkSideColor, setPhase and getBody all use the children that
 * init creates.
 */
package yo.lib.stage.sky.space;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;
import rs.lib.texture.TextureAtlas;
import rs.lib.util.StringUtil;

public class Moon extends DisplayObjectContainer {
	private static final int FRAME_COUNT = 16;
	public static final float RADIUS = 32f;
	private MovieClip myBody;
	private Sprite myDarkSide;
	public TextureAtlas atlas;

	public Moon() {
		name = "Moon";
	}

	public void init() {
		// With no atlas nothing is built, so the setters below rely on init having run with an
		// atlas set.
		if (atlas == null) return;
		Texture[] frames = new Texture[FRAME_COUNT];
		for (int i = 0; i < FRAME_COUNT; i++) {
			frames[i] = atlas.createTexture("moon_phase_" + StringUtil.zeroPad(i));
		}
		myDarkSide = new Sprite(atlas.createTexture("moon_back"));
		myDarkSide.name = "darkSide";
		myDarkSide.setPivotX(myDarkSide.getWidth()/2);
		myDarkSide.setPivotY(myDarkSide.getHeight()/2);
		addChild(myDarkSide);
		int index = FRAME_COUNT - 1; // last phase frame
		myBody = new MovieClip(frames);
		myBody.gotoAndStop(index);
		myBody.setPivotX(myBody.getWidth()/2);
		myBody.setPivotY(myBody.getHeight()/2);
		myBody.blendMode = 1;
		addChild(myBody);
	}
	
	public void setDarkSideColor(int effectiveSkyColor) {

		float[] v = Stage.getThreadInstance().v;
		// TODO: coverColor (the color picked up from mist cover) is never used?
		CtvUtil.fillVectorWithLightAndCover(v, effectiveSkyColor, 0, 1);
		myDarkSide.setColorTransform(v);
	}
	
	public void setPhase(float moonPhase) {
		// Maps a phase from 0 to 1 onto frames 0 to 15; for example 0.5 * 15 = 7.5, which rounds
		// to frame 8.
		int phaseIndex = Math.round(moonPhase * (FRAME_COUNT - 1));
		myBody.gotoAndStop(phaseIndex);
	}

	public MovieClip getBody() {
		return myBody;
	}
}
