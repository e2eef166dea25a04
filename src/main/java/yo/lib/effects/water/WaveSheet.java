package yo.lib.effects.water;

import java.util.ArrayList;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Stage;
import rs.lib.pixi.Texture;

/**
 * Glints of small waves on a water plane seen in perspective. The horizon is the sheet's y = 0
 * and x = 0 is straight ahead; a wave at depth z (between front z and back z) lies at
 * y = eyeY * focalLength / z and is waveIdentityScale * focalLength / z pixels wide, so far waves
 * are small and crowd towards the horizon. Every row spans frontScreenWidth on screen.
 *
 * Each wave lives one period: it fades in and out (up to amplitude as alpha) while drifting across
 * waveShiftXDiameter, then comes back at a new random place. Density is waves per unit of water
 * area in depth units.
 */
public class WaveSheet extends DisplayObjectContainer {
	/**
	 * Upper limit of waves in one sheet, whatever the density.
	 */
	private static final int MAX_WAVE_COUNT = 500;

	public float periodMs = 1000;
	public float waveShiftXDiameter = 0;

	private Texture myTexture;
	private float myWaveIdentityScale = 1;
	private float myFocalLength = 100;
	private float myEyeY = 100;
	private float myFrontScreenWidth = 100;
	private float myFrontZ = 100;
	private float myBackZ = 200;
	private float myDensity = 0;
	private float myAmplitude = 1;
	private float[] myColorTransform = CtvUtil.createVector();

	private ArrayList<Wave> myWaves = new ArrayList<Wave>();
	private boolean myIsValid = false;
	private long myTimeMs = 0;

	private static class Wave {
		Sprite sprite;
		float z;
		float x;
		float startPhase;
		float phase;
	}

	public WaveSheet(BaseTexture texture) {
		myTexture = new Texture(texture, new Rectangle(0, 0, texture.getWidth(), texture.getHeight()));
	}

	/**
	 * A new sheet with the same texture, geometry and timing, and no waves until its density is
	 * set.
	 */
	public WaveSheet createCopy() {
		// Amplitude and color transform also start from their defaults, and only x is copied, so
		// the caller places y.
		WaveSheet sheet = new WaveSheet(myTexture.getBaseTexture());
		sheet.periodMs = periodMs;
		sheet.waveShiftXDiameter = waveShiftXDiameter;
		sheet.myWaveIdentityScale = myWaveIdentityScale;
		sheet.myFocalLength = myFocalLength;
		sheet.myEyeY = myEyeY;
		sheet.myFrontScreenWidth = myFrontScreenWidth;
		sheet.myFrontZ = myFrontZ;
		sheet.myBackZ = myBackZ;
		sheet.setX(getX());
		return sheet;
	}

	public void setWaveIdentityScale(float value) {
		myWaveIdentityScale = value;
		myIsValid = false;
	}

	public void setFocalLength(float value) {
		myFocalLength = value;
		myIsValid = false;
	}

	public void setEyeY(float value) {
		myEyeY = value;
		myIsValid = false;
	}

	public void setFrontScreenWidth(float value) {
		myFrontScreenWidth = value;
		myIsValid = false;
	}

	public void setFrontZ(float value) {
		myFrontZ = value;
		myIsValid = false;
	}

	public void setBackZ(float value) {
		myBackZ = value;
		myIsValid = false;
	}

	public void setDensity(float value) {
		// An equal density keeps the current waves and their phases; the other setters always
		// rebuild.
		if (myDensity == value) return;
		myDensity = value;
		myIsValid = false;
	}

	/**
	 * Top alpha of a wave, 0 to 1.
	 */
	public void setAmplitude(float value) {
		myAmplitude = value;
	}

	/**
	 * Light and air of the water, applied to every wave under its own alpha.
	 */
	public void setColorTransform(float[] ctv) {
		CtvUtil.copy(ctv, myColorTransform);
	}

	/**
	 * Moves the waves on by deltaMs (0 just redraws them), first rebuilding them if a setting
	 * changed.
	 */
	public void update(long deltaMs) {
		// However many settings changed, the waves are rebuilt once, on the next update.
		if (!myIsValid) rebuild();
		myTimeMs += deltaMs;
		for (int i = 0, n = myWaves.size(); i < n; i++) {
			updateWave(myWaves.get(i));
		}
	}

	/**
	 * Count is density times the water area, the rows being frontScreenWidth * z / focalLength
	 * wide: density 4e-5, width 800, focal length 200 and z from 400 to 1700 give about 218 waves.
	 */
	private void rebuild() {
		myIsValid = true;
		// The old sprites go, and every rebuild draws new places and phases.
		for (int i = 0, n = myWaves.size(); i < n; i++) {
			removeChild(myWaves.get(i).sprite);
		}
		myWaves.clear();

		// The integral of the row width W * z / f from front z to back z. abs() below keeps a back
		// z nearer than the front from giving a negative count.
		float area = myFrontScreenWidth / (2 * myFocalLength) * (myBackZ * myBackZ - myFrontZ * myFrontZ);
		int count = Math.min(MAX_WAVE_COUNT, Math.round(myDensity * Math.abs(area)));
		for (int i = 0; i < count; i++) {
			Wave wave = new Wave();
			wave.sprite = new Sprite(myTexture);
			// Random start phases keep the waves out of step.
			wave.startPhase = (float)Math.random();
			placeWave(wave);
			addChild(wave.sprite);
			myWaves.add(wave);
		}
	}

	/**
	 * Depth is drawn so that waves spread evenly over the water area, not over the depth.
	 */
	private void placeWave(Wave wave) {
		float f2 = myFrontZ * myFrontZ;
		// Row width grows with z, so z is the square root of a value drawn evenly between front²
		// and back². With 400 and 1700, a draw of 0.5 gives about 1235.
		wave.z = (float)Math.sqrt(f2 + Math.random() * (myBackZ * myBackZ - f2));
		// x is a screen offset with the same spread at every depth, which is how every row spans
		// frontScreenWidth.
		wave.x = (float)((Math.random() - 0.5) * myFrontScreenWidth);
	}

	private void updateWave(Wave wave) {
		// 0 to 1 over one period. For example, period 1000, time 2300 and start phase 0.9 give
		// 0.2.
		float phase = (float)((myTimeMs / periodMs + wave.startPhase) % 1.0);
		// A wave that has finished its life comes back elsewhere.
		if (phase < wave.phase) placeWave(wave);
		wave.phase = phase;

		float k = myFocalLength / wave.z;
		Sprite sprite = wave.sprite;
		// The sprite comes out waveIdentityScale * k pixels wide, whatever the texture width.
		float scale = myWaveIdentityScale * k / myTexture.getFrame().width;
		sprite.setScaleX(scale);
		sprite.setScaleY(scale);
		// Swings from +D/2 through -D/2 and back over one period, narrower with depth.
		float shift = (float)(waveShiftXDiameter / 2 * Math.cos(2 * Math.PI * phase)) * k;
		sprite.setX(wave.x + shift - sprite.getWidth() / 2);
		// The sprite is centred on the wave's point.
		sprite.setY(myEyeY * k - sprite.getHeight() / 2);

		// 0 at both ends of the period and full amplitude at mid-period, so a wave moves elsewhere
		// while unseen.
		float alpha = (float)(myAmplitude * Math.sin(Math.PI * phase));
		float[] v = Stage.getThreadInstance().v;
		CtvUtil.alphaMultiply(myColorTransform, alpha, false, v);
		sprite.setColorTransform(v);
	}
}
