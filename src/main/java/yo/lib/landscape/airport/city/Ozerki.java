/*
 * Builds a nearer block of buildings for a landscape, at parallax distance 1000, with night
 * windows laid out on a grid. On attach it fills a BuildingLights sheet through four addOzerki
 * blocks, completes the sheet, names it and runs a full update from the stage model. Model changes
 * refresh the moment, location and light, or just the light. Detach disposes the layer, so
 * playback and updates need it attached.
 */
package yo.lib.landscape.airport.city;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.lib.effects.building.lights.BlFactory;
import yo.lib.effects.building.lights.BuildingLights;
import yo.lib.effects.building.lights.BuildingWindowSheet;
import yo.lib.model.location.LocationInfo;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Ozerki extends LandscapePart {
	
	/**
	 * Closer than the other distant block, and used both for parallax and for the colour lookups.
	 */
	public final static float DISTANCE = 1000.0f;
	
	private BuildingLights myLights;
	private BuildingWindowSheet sheet;
	
	public Ozerki()
	{
		super("ozerki_mc");
		
		setParallaxDistance(DISTANCE);
	}

	@Override
	protected void doAttach() 
	{
		// Created fresh on each attach, and disposed and cleared in doDetach.
		myLights = new BuildingLights(302);
		sheet = myLights.windowSheet;
		myLights.name = "Ozerki";
		getContentDob().addChild(myLights);
		addOzerki1();
		addOzerki4();
		addOzerki5();
		addOzerki6();
		
		// All four blocks have added their windows before the sheet is completed; the name is
		// assigned afterwards here, and the first update comes last.
		sheet.complete();
		sheet.name = myLights.name;
		update();
	}

	@Override
	protected void doDetach() 
	{
		getContentDob().removeChild(myLights);
		myLights.dispose();
		myLights = null;
		sheet = null;
	}

	@Override
	protected void doPlay(boolean play) 
	{
		myLights.setPlay(play);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) 
	{
		if(delta.all)
			update();
		else if(delta.light)
			updateLight();
	}
	
	private void update()
	{
		myLights.setMoment(stageModel.moment);
		LocationInfo li = stageModel.getLocation().getInfo();
		myLights.setLocationInfo(li);
		updateLight();
	}
	
	/**
	 * Tints the snow clip separately only when a body clip exists; otherwise the whole content is
	 * tinted. It then fills the thread's shared scratch array with the "light" transform and
	 * passes it straight to the lights.
	 */
	private void updateLight()
	{
		DisplayObjectContainer d = getContentDob();
		DisplayObject body = d.getChildByName("body_mc");
		if(body != null)
		{
			DisplayObject snow = d.getChildByName("snow_mc");
			if(snow != null)
				setDistanceColorTransform(snow, DISTANCE, "snow");
		}
		else
		{
			body = d;
		}

		setDistanceColorTransform(body, DISTANCE);
		
		float[] v = Stage.getThreadInstance().v;
		stageModel.findColorTransform(v, DISTANCE, "light");
		myLights.updateAirColorTransform(v);
	}

	/**
	 * Windows here are larger than in the farther block. With DPI scale 1, winw is 6 and winh is 4
	 * after Math.ceil (2.5 × 4/3 ≈ 3.33 is rounded up), dx is about 7.33 and rows step by 4.9 ×
	 * 4/3 ≈ 6.53. This gives 12 rows of 2 full rooms, 48 windows.
	 */
	private void addOzerki1()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 90f * k2;
		float winw = 4.5f * k2;
		float winh = 2.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.4f * k2;
		for(int j = 0; j < 12; j++)
		{
			float x = 308.9f * k2;
			for(int i = 0; i < 2; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * 8 rows of 3 full rooms; this block and the two after it use a taller window (2.7) and a 2.1
	 * row gap.
	 */
	private void addOzerki4()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 90.5f * k2;
		float winw = 4.5f * k2;
		float winh = 2.7f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 8; j++)
		{
			float x = 453.95f * k2;
			for(int i = 0; i < 3; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}
	
	/**
	 * 19 rows of 3 rooms; the last room in each row has one window, giving 5 windows per row.
	 */
	private void addOzerki5()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 36.6f * k2;
		float winw = 4.5f * k2;
		float winh = 2.7f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 19; j++)
		{
			float x = 496f * k2;
			for(int i = 0; i < 3; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				if(i != 2)
					sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * 10 rows of 6 rooms; the sixth room has one window, giving 11 windows per row.
	 */
	private void addOzerki6()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 116.6f * k2;
		float winw = 4.5f * k2;
		float winh = 2.7f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 10; j++)
		{
			float x = 767.3f * k2;
			for(int i = 0; i < 6; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				if(i != 5)
					sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}
}
