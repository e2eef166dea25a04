/*
 * Animates an airport wind sock. On attach it creates the Sock symbol, positions it, and wraps it
 * in a WindSock effect fed with the stage's 2D wind speed. Weather or full changes update both the
 * wind speed and the coloring; light-only changes recolor. At night the pole light is shown, and
 * the sock and pole get a fixed light tint combined with the distance light transform. The grass
 * always keeps the plain distance tint.
 */
package yo.lib.landscape.airport;

import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Stage;

import yo.lib.effects.windSock.WindSock;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class WindSockPart extends LandscapePart {

	/**
	 * Color-transform distance, separate from the parallax distance the landscape assigns.
	 */
	private static final float DISTANCE = 100;
	private WindSock myWindSock;

	public static final float SYMBOL_SCALE = 1;
	
	public WindSockPart() {
		super("windSock_mc");
	}

	protected void doAttach()
	{
		// Offsets are design pixels multiplied by the DPI scale; at scale 1.5 the sock's y becomes
		// -448/3 × 1.5 = -224.
		float scale = getDpiScale();
			
		MovieClip sockDob = (MovieClip)createDobForKey("Sock");
		// If the symbol is missing, no WindSock exists and update, doPlay and doDetach skip their
		// work.
		if (sockDob!=null)
		{
			sockDob.setPivotX(0 *scale);
			sockDob.setPivotY(8 *scale);
			sockDob.setX(0 *scale);
			sockDob.setY(-448/3f *scale);
	
			DisplayObjectContainer contr = getContentDob();
			myWindSock = new WindSock(contr, sockDob);
			// Play state is copied so the animation matches the part's current play setting from
			// the start.
			myWindSock.setPlay( isPlay() );
			update();
		}	

	}

	protected void doDetach()
	{
		if( myWindSock != null)
			myWindSock.dispose();
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) 
	{
		if (delta.all || delta.weather)
			update();
		else if (delta.light)
			updateLight();
	}
	
	protected void doPlay(boolean play) 
	{
		if(myWindSock != null)
			myWindSock.setPlay(play);
	}
	
	private void update() 
	{
		if(myWindSock != null) {
			// Speed comes straight from the stage model each time; the WindSock keeps its own
			// animation state between calls.
			float speed = stageModel.getWindSpeed2d();
			myWindSock.setWindSpeed( speed );
			updateLight();
		}
	}
	
	private void updateLight() 
	{
		DisplayObjectContainer c = getContentDob();
		DisplayObject sockDob = c.getChildByName("sock_mc");
		DisplayObject poleDob = c.getChildByName("pole_mc");
		DisplayObject poleLighttDob = c.getChildByName("poleLight_mc");
		DisplayObject grassDob = c.getChildByName("grass_mc");
		boolean isNight = stageModel.light.isDarkForHuman();
		poleLighttDob.setVisible(isNight);

		// v, v1 and v2 are per-thread scratch arrays filled in place, so each call overwrites what
		// the previous one left.
		float[] ctr = Stage.getThreadInstance().v;
		stageModel.findColorTransform(ctr, DISTANCE);
		
		float[] lightCtr = ctr;
		// By day lightCtr stays the plain distance transform used for everything.
		if(isNight)
		{
			float[] lightCtr0 = Stage.getThreadInstance().v1;
			int color2 = 0xEEFFBB;
			CtvUtil.colorLightTranform(lightCtr0, color2);
			float[] lightCtr1 = Stage.getThreadInstance().v2;
			stageModel.findColorTransform(lightCtr1, DISTANCE, "light");
			// Night tint: a fixed light-colour transform concatenated with the distance "light"
			// transform, also applied to the pole light itself.
			float[] lightCtrFinal = CtvUtil.concatTransforms(lightCtr0, lightCtr1);
			CtvUtil.fill(poleLighttDob, lightCtrFinal );
			lightCtr = lightCtrFinal;
		}
		
		CtvUtil.fill(sockDob, lightCtr );
		CtvUtil.fill(poleDob, lightCtr );
		// grass_mc is optional and always gets the daylight distance transform, even at night.
		if(grassDob != null)
			CtvUtil.fill(grassDob, ctr );
	
	}
}
