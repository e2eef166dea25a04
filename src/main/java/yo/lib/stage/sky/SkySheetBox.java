/*
 * Paints the sky background as vertical colour bands taken from the model's gradient, one quad per
 * pair of neighbouring stops, with each quad's top vertices in the upper stop's colour and its
 * bottom vertices in the lower stop's colour. Any change in the sky model, or the box becoming
 * visible, runs update. Update hides everything once the overcast transition phase reaches 1 and
 * otherwise schedules a redraw through doValidate.
 */
package yo.lib.stage.sky;

import java.util.ArrayList;

import rs.lib.event.DeltaEvent;
import rs.lib.graph.GradientControlPoint;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.lib.stage.sky.model.SkyModel;

public class SkySheetBox extends SkyPartBox {

	private DisplayObjectContainer myContainer = new DisplayObjectContainer();

	private Quad[] myQuads;

	public SkySheetBox (SkyModel model) {
		super(model);
		addChild(myContainer);
		float width = myWidth;
		float height = myHeight;
		// Three quads cover a gradient of up to four stops; quads with no stop pair are hidden in
		// doValidate.
		myQuads = new Quad[3];
		for (int i = 0; i < 3; i++) {
			Quad quad = new Quad();
			quad.name = "quad_" + i;
			quad.setWidth(width);
			quad.setHeight(height);
			myQuads[i] = quad;
			myContainer.addChild(quad);
		}
	}

	@Override
	protected void doSkyChange (DeltaEvent e) {
		update();
	}

	@Override
	protected void doContentVisible (boolean b) {
		if (b) {
			update();
		}
	}

	@Override
	protected void doValidate () {

		float h = getHeight();

		ArrayList<GradientControlPoint> gradient = getModel().getGradient();

		// The gradient needs at least one stop for get(0), and at most four, one more than the
		// number of quads.
		final int NUM = gradient.size();

		float y = 0;
		int color1 = gradient.get(0).color;
		int color2;
		for (int i = 1; i < NUM; i++) {
			GradientControlPoint stop = gradient.get(i);

			Quad quad = myQuads[i - 1];

			quad.setVisible(true);

			color2 = stop.color;

			quad.setVertexColor(0, color1);
			quad.setVertexColor(1, color1);
			quad.setVertexColor(2, color2);
			quad.setVertexColor(3, color2);

			quad.setX(0);
			quad.setY(y);
			quad.setWidth((int)getWidth());
			// Stop ratios run on a 0..255 scale, so the band ends at floor(ratio * h / 255); with
			// h = 600 and ratio 128 that is floor(301.18) = 301, and the height is 301 minus the
			// current y.
			quad.setHeight((int)Math.floor(stop.ratio * h / 255) - y);

			// Each band starts where the previous one ended, so the bands stack with no gaps.
			y += quad.getHeight();

			color1 = stop.color;
		}

		// With three stops, NUM - 1 = 2 bands are drawn and only quad index 2 is hidden.
		for (int i = NUM - 1; i < myQuads.length; i++) {
			myQuads[i].setVisible(false);
		}

	}

	private void update () {
		boolean visible = (getStageModel().momentModel.weather.sky.getOvercastTransitionPhase() != 1);

		visible &= isContentVisible();

		myContainer.setVisible(visible);

		if (visible) {
			invalidate();
		}
	}

}
