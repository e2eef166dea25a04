/*
 * Builds a distant block of apartment buildings for a landscape, at parallax distance 1500, with a
 * procedurally generated grid of night windows. On attach it creates a BuildingLights layer inside
 * the part's content and fills its window sheet block by block, in the order the addKupchino
 * methods are called. It then completes the sheet and pushes the stage model's moment, location
 * and light into it. Stage model changes refresh either everything or just the lighting. Detach
 * disposes the lights layer, so the play and update paths are only valid between attach and
 * detach.
 */
package yo.lib.landscape.airport.city;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Stage;

import yo.lib.effects.building.lights.BlFactory;
import yo.lib.effects.building.lights.BuildingLights;
import yo.lib.effects.building.lights.BuildingWindowSheet;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class Kupchino extends LandscapePart {
	
	/**
	 * The same distance drives both the parallax and every colour-transform lookup, so changing it
	 * shifts the position and the tint of the buildings together.
	 */
	public final static float DISTANCE = 1500.0f; 
	
	public static int count = 0;
	
	/**
	 * Created in doAttach and nulled in doDetach, so doPlay and the update methods throw if they
	 * are called while detached.
	 */
	private BuildingLights myLights;
	/**
	 * The window sheet owned by myLights, kept as a shortcut for the addKupchino methods; it is
	 * valid only while myLights exists.
	 */
	private BuildingWindowSheet sheet;
	
	public Kupchino()
	{
		super("kupchino_mc");
		
		setParallaxDistance(DISTANCE);
	}

	@Override
	protected void doAttach() 
	{
		// A new lights layer is made on each attach and added as a child of the content, so it is
		// drawn within the same display tree the colour transforms below are applied to.
		myLights = new BuildingLights(2154);
		myLights.name = "Kupchino";
		getContentDob().addChild(myLights);
		sheet = myLights.windowSheet;
		sheet.name = myLights.name;

		// Each call appends its own rectangle of rooms and windows to the shared sheet; the call
		// order only decides the order in which windows are stored.
		addKupchino1();
		addKupchino4();
		addKupchino5();
		addKupchino6();
		addKupchino7();
		addKupchino8();
		addKupchino9();
		addKupchino10();
		addKupchino11();
		addKupchino12();
		addKupchino13();
		addKupchino14();
		
		// Every window is added before the sheet is completed, and the first update runs only
		// after that.
		sheet.complete();
		// Runs the full refresh once, so the lights show the current moment and tint without
		// waiting for the first model change.
		update();
	}

	@Override
	protected void doDetach() 
	{
		// Undoes doAttach in reverse: the layer is detached from the display list before it is
		// disposed, and both references are cleared.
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
		// A full change also covers the light change, because update ends by calling updateLight;
		// only a light-only change skips the moment and location.
		if(delta.all)
			update();
		else if(delta.light)
			updateLight();
	}
	
	private void update()
	{
		// Moment and location go to the lights first, so the colour step that follows works with
		// the current time and place.
		myLights.setMoment(stageModel.moment);
		myLights.setLocationInfo(stageModel.getLocation().getInfo());
		updateLight();
	}
	
	private void updateLight()
	{
		DisplayObjectContainer d = getContentDob();
		// When the content has a separate body clip, the snow clip gets its own "snow" transform
		// and the body gets the plain one; otherwise the whole content is tinted as one object.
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
		
		// A per-thread scratch array from the Stage is filled by findColorTransform and consumed
		// immediately by the lights, so its contents must not be kept past this call.
		float[] v = Stage.getThreadInstance().v;
		stageModel.findColorTransform(v, DISTANCE, "light");
		myLights.updateAirColorTransform(v);
	}

	/**
	 * With DPI scale 1, k2 is 4/3, so winw is about 4.67, dx is 6 and each room advances x by 12,
	 * while rows step down by 4.1 × 4/3 ≈ 5.47. Over 21 rows, rooms 0 and 1 get two windows and
	 * room 2 gets one: 5 windows per row, 105 windows and 63 rooms in total.
	 */
	private void addKupchino1()
	{
		// Layout coordinates are written in units that are 3/4 of a display unit, so every one of
		// them is scaled by 4/3 together with the DPI scale.
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 35.9f * k2;
		float winw = 3.5f * k2;
		float winh = 2f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 21; j++)
		{
			float x = 308.9f * k2;
			for(int i = 0; i < 3; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				// The room counter is bumped once per room and both windows of the room share one
				// random colour, so a room lights as a single unit.
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, winw, winh); 
				// The last room in each row has only one window.
				if(i != 2)
					sheet.addWindow(color, x + dx, y, winw, winh);
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * 12 rows of 3 rooms at 5 windows each; the sizes are rounded up to whole units with
	 * Math.ceil, so for example winh 1.5 × 4/3 = 2 stays 2, while winw ≈ 4.67 becomes 5.
	 */
	private void addKupchino4()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 76.65f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 12; j++)
		{
			float x = 458.05f * k2;
			for(int i = 0; i < 3; i++)
			{
				sheet.currentRoomCount++;
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				if(i != 2)
					sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * 5 rows of 6 two-window rooms (12 windows per row). Here only the height is rounded up; the
	 * width keeps its fractional value.
	 */
	private void addKupchino5()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 131.85f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 5; j++)
		{
			float x = 774.1f * k2;
			for(int i = 0; i < 6; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, winw, (float)Math.ceil(winh)); 
				sheet.addWindow(color, x + dx, y, winw, (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * 18 rows of 2 rooms; the second room has one window, giving 3 windows per row.
	 */
	private void addKupchino6()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 123.5f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 18; j++)
		{
			float x = 951.4f * k2;
			for(int i = 0; i < 2; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, winw, (float)Math.ceil(winh)); 
				if(i != 1)
					sheet.addWindow(color, x + dx, y, winw, (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}

	/**
	 * The inner loop runs once, so each of the 21 rows holds a single two-window room.
	 */
	private void addKupchino7()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 114.55f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 21; j++)
		{
			float x = 965.6f * k2;
			for(int i = 0; i < 1; i++)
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
	 * Starts on the same row height as addKupchino7 but about 10 units further right; 10 rows of 3
	 * full rooms.
	 */
	private void addKupchino8()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 114.55f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 10; j++)
		{
			float x = 975.9f * k2;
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
	 * The largest regular grid here: 16 rows × 9 rooms × 2 windows = 288 windows.
	 */
	private void addKupchino9()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 152f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 16; j++)
		{
			float x = 975.8f * k2;
			for(int i = 0; i < 9; i++)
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
	 * Same rows as addKupchino9, but the ninth room has one window, giving 17 windows per row and
	 * 272 in total.
	 */
	private void addKupchino10()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 152f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 16; j++)
		{
			float x = 1058.95f * k2;
			for(int i = 0; i < 9; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x, y, (float)Math.ceil(winw), (float)Math.ceil(winh)); 
				if(i != 8)
					sheet.addWindow(color, x + dx, y, (float)Math.ceil(winw), (float)Math.ceil(winh));
				x += 2f * dx;
			}
			y += dy;
		}
	}
	
	/**
	 * Each of the 35 rows holds 5 normal rooms followed by 5 narrow ones. winw2 is 2/5 of winw1,
	 * and dx2 = 1.4·k2 + 0.4·k2 = 1.8·k2, which is exactly 2/5 of dx1 = 4.5·k2, so the narrow
	 * group is the normal one compressed horizontally to 40%.
	 */
	private void addKupchino11()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 24.55f * k2;
		float winw1 = 3.5f * k2;
		float winh1 = 1.5f * k2;
		float winw2 = winw1 * 2f / 5f;
		float dx1 = winw1 + 1f * k2;
		float dx2 = winw2 + 2f * k2 / 5f;
		float dy = winh1 + 2.1f * k2;
		for(int j = 0; j < 35; j++)
		{
			float x1 = 1003f * k2;
			for(float i = 0; i < 5f; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x1, y, (float)Math.ceil(winw1), (float)Math.ceil(winh1)); 
				sheet.addWindow(color, x1 + dx1, y, (float)Math.ceil(winw1), (float)Math.ceil(winh1));
				x1 += 2f * dx1;
			}
			// The narrow group starts where the first loop left x1, plus a one-unit gap.
			float x2 = x1 + 1f * k2;
			for(float i = 0; i < 5f; i++)
			{
				int color = BlFactory.randomizeDistantWindowColor();
				sheet.currentRoomCount++;
				sheet.addWindow(color, x2, y, (float)Math.ceil(winw2), (float)Math.ceil(winh1)); 
				sheet.addWindow(color, x2 + dx2, y, (float)Math.ceil(winw2), (float)Math.ceil(winh1));
				x2 += 2f * dx2;
			}
			y += dy;
		}
	}

	/**
	 * 15 rows of 4 full two-window rooms.
	 */
	private void addKupchino12()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 160f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 15; j++)
		{
			float x = 1136.95f * k2;
			for(int i = 0; i < 4; i++)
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
	 * 22 rows of 6 rooms; the last room has one window, giving 11 windows per row.
	 */
	private void addKupchino13()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 138.4f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 22; j++)
		{
			float x = 1190.8f * k2;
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

	/**
	 * 21 rows of 3 full two-window rooms.
	 */
	private void addKupchino14()
	{
		float k = 4f / 3f;
		float k2 = getDpiScale() * k;
		float y = 149.7f * k2;
		float winw = 3.5f * k2;
		float winh = 1.5f * k2;
		float dx = winw + 1f * k2;
		float dy = winh + 2.1f * k2;
		for(int j = 0; j < 21; j++)
		{
			float x = 1245.15f * k2;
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

}
