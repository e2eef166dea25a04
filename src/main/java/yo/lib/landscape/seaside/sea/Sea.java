/*
 * Builds the sea layer: its constructor adds SeaWaterPart, YahtsPart, CuttersPart,
 * MotorVesselsPart, Masts, Beacon and three static steeps at the STEEP_DISTANCE values. On attach
 * it creates one empty container per CHANNEL_INFOS entry, and the boat parts use these containers
 * as parents; detach takes them out again. The boat parts read the static tables for depths,
 * horizontal ranges and the boat baseline.
 */
package yo.lib.landscape.seaside.sea;

import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;

public class Sea extends LandscapePart {

	public static float DISTANCE = 800;
	public static float FOCAL_LENGTH = 120;
	
	public static final float[] STEEP_DISTANCE = new float[] { 600, 680, 1500 };
	public static ChannelInfo[] CHANNEL_INFOS = new ChannelInfo[] {
		new ChannelInfo(101.73334f, 1193.7334f, 0, 0, 265, 655, null),
		new ChannelInfo(95.06667f, 1135.0667f, 0, 0, 785, 800, "steep1_mc"),
		new ChannelInfo(101.73334f, 817.73334f, 0, 0, 1055, 1535, "steep2_mc"),
		new ChannelInfo(68.40001f, 685.73334f, 0, 0, 2200, 2200, "steep3_mc"),
	};
	public static float BOAT_Y = 266.6667f;

	private DisplayObjectContainer[] myChannels;
	private SeaWaterPart myWaterPart;
	private YahtsPart myYahts;
	private CuttersPart myCutters;
	private MotorVesselsPart myMotorVessels;
	private Masts myMasts;
	private Beacon myBeacon;
	
	public Sea() {
		super("sea_mc");

		setParallaxDistance(DISTANCE);
		myWaterPart = new SeaWaterPart();
		add(myWaterPart);
		myYahts = new YahtsPart();
		add(myYahts);
		myCutters = new CuttersPart();
		add(myCutters);
		myMotorVessels = new MotorVesselsPart();
		add(myMotorVessels);
		myMasts = new Masts();
		add(myMasts);
		myBeacon = new Beacon();
		add(myBeacon);
		for (int i = 0; i < STEEP_DISTANCE.length; i++) {
			float distance = STEEP_DISTANCE[i];
			// The steeps are named steep1_mc to steep3_mc, which match the anchors named in
			// CHANNEL_INFOS.
			LandscapePart steep = new StaticObjectPart("steep" + (i + 1) + "_mc", distance);
			add(steep);
		}
	}

	@Override
	protected void doAttach() {
		DisplayObjectContainer dob = getContentDob();
		myChannels = new DisplayObjectContainer[CHANNEL_INFOS.length];
		for (int i = 0; i < CHANNEL_INFOS.length; i++) {
			ChannelInfo info = CHANNEL_INFOS[i];
			
			String name = "channel" + (i + 1) + "_mc";
			DisplayObjectContainer channel = new DisplayObjectContainer();
			channel.name = name;
			
			String anchor = info.anchor;
			if (anchor != null) {
				DisplayObject anchor_mc = dob.getChildByName(anchor);
				// Inserting at the anchor's index puts the channel just before that steep in the
				// child list, so the steep draws over the channel's boats. channel1_mc has no
				// anchor and is appended at the end.
				dob.addChildAt(channel, dob.children.indexOf(anchor_mc));
			} else {
				dob.addChild(channel);
			}
			myChannels[i] = channel;
		}
	}

	@Override
	protected void doDetach() {
		for (int i = 0; i < myChannels.length; i++) {
			DisplayObjectContainer channel = myChannels[i];
			
			channel.parent.removeChild(channel);
		}
		// Left as an empty array so that a later detach loops over nothing.
		myChannels = new DisplayObjectContainer[0];
	}
	
	public SeaWaterPart getWaterPart() {
		return myWaterPart;
	}
	
	public DisplayObjectContainer[] getChannels() {
		return myChannels;
	}
	
}
