/*
 * Stacks the weather layers over the stage: a hidden film quad, then rain and snow boxes sharing
 * the stage model. Layout stretches the layers to the box, and disposal detaches and disposes rain
 * and snow.
 */
package yo.lib.stage.cover;

import rs.lib.pixi.Quad;

import yo.lib.stage.StagePartBox;
import yo.lib.stage.cover.rain.RainBox;
import yo.lib.stage.cover.snow.SnowBox;
import yo.lib.stage.model.YoStageModel;

public class CoverBox extends StagePartBox {
	public Quad film = new Quad();
	public RainBox rainBox;
	public SnowBox snowBox;

	public CoverBox (YoStageModel m) {
		super(m);
		film.setVisible(false);
		addChild(film);

		rainBox = new RainBox(m);
		addChild(rainBox);

		snowBox = new SnowBox(m);
		addChild(snowBox);
	}
	
	@Override
	protected void doDisposeBox () {
		removeChild(rainBox);
		rainBox.dispose();
		rainBox = null;

		removeChild(snowBox);
		snowBox.dispose();
		snowBox = null;

	}

	@Override
	protected void doLayout () {
		// The film is resized only while visible, so showing it later keeps its old size until the
		// next layout pass.
		if(film.isVisible()) film.setSize(getWidth(), getHeight());
		snowBox.setSize(getWidth(), getHeight());
		rainBox.setSize(getWidth(), getHeight());
	}
}
