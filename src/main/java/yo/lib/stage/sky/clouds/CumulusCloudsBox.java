/*
 * Shows the moving cumulus cloud field and shapes it to the current cloud mode of the weather.
 * Weather changes rebuild the field's structure through a template chosen per mode, and light
 * changes only recolour the field. doValidate decides visibility from the clouds value and the
 * overcast transition phase, then sets speed from the wind, places the field, applies light and
 * mist colour and passes the play state on to the field and the AmelieController. init must run
 * first, since it creates the field that the other methods use.
 */
package yo.lib.stage.sky.clouds;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.color.AlphaColor;
import rs.lib.color.ColorUtil;
import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.util.RsUtil;

import yo.lib.model.weather.model.WeatherSky;
import yo.lib.stage.sky.SkyPartBox;
import yo.lib.stage.sky.clouds.classicCloudField.ClassicCloudField;
import yo.lib.stage.sky.model.SkyModel;
import yo.lib.stage.sky.model.SkyModelDelta;

public class CumulusCloudsBox extends SkyPartBox {

	private ClassicCloudField myField;
	public String textureNamePrefix;
	public int textureCount;

	private String myLastCloudsMode;

	private boolean myIsStructureValid = false;

	private CumulusCloudTemplate myTemplate;
	
	private AlphaColor myTempAlphaColor = new AlphaColor();

	private AmelieController myAmelieController = new AmelieController(this);

	public float debugAcceleration = 1;

	public CumulusCloudsBox (SkyModel model) {
		super(model);
	}

	public void init () {

		textureNamePrefix = "cloud";
		textureCount = 5;

		myField = new ClassicCloudField(getStageModel().getCoreTextures().skyAtlasTask.getAtlas(), textureNamePrefix, textureCount);
		// The field is given the cloud textures from the shared sky atlas and an update interval
		// of 50; AmelieController uses this same interval for its smoke fade.
		myField.setUpdateInterval(50);

		myField.coupleScaleAndZ(1, 5000);

		addChild(myField);
		
	}

	@Override
	protected void doDisposeBox () {
		myAmelieController.dispose();
		// updatePlay checks for null, so play changes after disposal do not reach the controller.
		myAmelieController = null;
	}

	@Override
	protected void setContentVisible (boolean v) {
		if (myIsContentVisible != v) {
			super.setContentVisible(v);
		}
	}

	@Override
	protected void doSkyChange (DeltaEvent e) {
		SkyModelDelta delta = (SkyModelDelta)e.delta; 

		if (delta.stageDelta != null) {
			if (delta.stageDelta.all || delta.stageDelta.weather) {
				// Weather changes force a rebuild of the structure on the next validation; light
				// changes only recolour, and only while the field is shown.
				myIsStructureValid = false;
				invalidate();
			}
			else if (delta.stageDelta.light && myField.isVisible()) {
				invalidate();
			}
		}
	}

	@Override
	protected void doContentPlay (boolean val) {
		updatePlay();
	}

	@Override
	protected void doValidate () {
		
		final WeatherSky sky = getStageModel().momentModel.weather.sky;
		String clouds = sky.clouds.getValue();
		String cloudsNext = sky.cloudsNext.getValue();
		// A missing clouds value counts as clear, which hides the field.
		if (clouds == null) {
			clouds = "clear";
		}

		float overcastPhase = getStageModel().momentModel.weather.sky.getOvercastTransitionPhase();
		
		boolean visible = true;
		visible = overcastPhase != 1;

		// The field is also hidden while an overcast transition is under way toward or from clear
		// skies, i.e. when cloudsNext is clear and the phase is not 1.
		if (RsUtil.equal(clouds, "clear") || (overcastPhase != 1 && RsUtil.equal(cloudsNext, "clear"))) {
			visible = false;
		}

		myField.setVisible(visible);

		if (visible) {

			if (!myIsStructureValid) {
				myIsStructureValid = true;
				updateStructure();
			}

			// For example, a 2D wind speed of 3 with debugAcceleration 1 and a slowFactor of 1
			// gives a field speed of 6.
			float speed = getStageModel().getWindSpeed2d() * 2 * debugAcceleration / D.slowFactor;
			
			myField.setSpeed(speed);
			
			// With no template (the overcast mode) the field keeps its previous position and size.
			if (myTemplate != null) {
				myField.setX(getX());
				myField.setY(myTemplate.y);
				// The field height is the template's fraction of the box: partlyCloudy at 0.8 in a
				// 500-high box gives 400.
				myField.setSize(myWidth, myTemplate.heightRatio * myHeight);
			}

			updateLight();
			
			updatePlay();
			
		}

	}

	private void updateStructure () {
		
		final WeatherSky sky = getStageModel().momentModel.weather.sky;
		String clouds = sky.clouds.getValue();
		// During overcast the next clouds value picks the template, so the cumulus layout matches
		// the weather on the other side of the transition.
		if ("overcast".equals(clouds)) {
			clouds = sky.cloudsNext.getValue();
		}
		
		// The field is rebuilt only when the mode actually changes; repeated weather events with
		// the same mode keep the current clouds.
		if (!RsUtil.equal(myLastCloudsMode, clouds)) {
			myLastCloudsMode = clouds;
			myField.invalidateAll();
			
			myTemplate = pickCloudsTemplate(clouds);
			
			if (myTemplate != null) {
				myField.setDensity(myTemplate.density);
				myField.setZRange(myTemplate.zRange);
			}
			else {
				myField.setDensity(0);
				myField.setZRange(null);
			}
		}
	}

	private CumulusCloudTemplate pickCloudsTemplate (String cloudsMode) {
		CumulusCloudTemplate template;
		
		// Overcast gets no template, which sets density to 0 and clears the z range in
		// updateStructure.
		if (RsUtil.equal(cloudsMode, "overcast")) {
			template = null;
		} else if (RsUtil.equal(cloudsMode, "fair")) {
			template = new CumulusCloudTemplate(0, 0.4f, 0.2f, new Range(2000, 3500));
		} else if (RsUtil.equal(cloudsMode, "partlyCloudy")) {
			template = new CumulusCloudTemplate(0, 0.8f, 0.4f, new Range(2000, 3500));
		} else if (RsUtil.equal(cloudsMode, "mostlyCloudy")) {
			template = new CumulusCloudTemplate(0, 0.95f, 0.7f, new Range(2000, 3500));
		} else {
			// An unknown mode is logged and falls back to medium height and density instead of
			// failing.
			D.severe( "CumulusCloudsBox, unexpected cloudsMode: \"" + cloudsMode + "\"");
			template = new CumulusCloudTemplate(0, 0.5f, 0.5f, new Range(2000, 3500));
		}
		
		return template;

	}
	

	private void updateLight () {
		int lightColor = getStageModel().light.getCloudsLightColor();

		// Mist cover is sampled once, at the vertical middle of the box, and that colour applies
		// to the whole field.
		float y = myHeight / 2;
		
		AlphaColor cover = getModel().getMistCover().getAlphaColorForY(y, myTempAlphaColor);
		int colorTransform;
		
		// No cover, or cover with zero alpha, gives colour transform 0, so only the light colour
		// fills the vector.
		if (cover == null  || cover.alpha == 0) {
			colorTransform = 0;
		}
		else {
			colorTransform = ColorUtil.buildColor24(cover.color, cover.alpha);
		}

		CtvUtil.fillVectorWithLightAndCover(myField.getColorTransformVector(), lightColor, colorTransform);

		// The vector is filled in place, so the field has to be told that its colour transform
		// changed.
		myField.invalidateColorTransform();
	}

	private void updatePlay () {
		boolean play = myIsContentPlay;
		
		myField.setPlay(play);
		
		if (myAmelieController != null) {
			myAmelieController.setPlay(play);
		}
	}

	public ClassicCloudField getField () {
		return myField;
	}

	public AmelieController getAmelieController () {
		return myAmelieController;
	}
}
