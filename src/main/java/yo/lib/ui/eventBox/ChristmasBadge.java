/*
 * Shows a holly sprite with a day-count label as a countdown to December 24, or to December 31 for
 * CIS locations, in the location's local time. The constructor subscribes update to the moment
 * model's changes and to a DateChangeMonitor built on the same moment, and doDispose removes both.
 * Each update decides whether the badge is needed and whether the number shows, and need returns
 * that stored result.
 */
package yo.lib.ui.eventBox;

import java.util.Date;

import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsShadow;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.moment.MomentModel;

public class ChristmasBadge extends RsControl {
	public static boolean DEBUG = false;
	private Sprite myHolyImage;
	private BitmapText myTxt;
	private MomentModel myMomentModel;
	private float myTextHeight;
	private EventBox myHost;
	private EventListener onMomentModelChange = new EventListener() {
		public void onEvent(Event e) {
			update();
		}
	};

	private DateChangeMonitor myDateChangeMonitor;
	private EventListener onDateChange = new EventListener() {
		public void onEvent(Event e) {
			update();
			invalidate();
		}
	};
	
	public ChristmasBadge(TextureAtlas atlas, MomentModel momentModel) {
		myMomentModel = momentModel;
		myHolyImage = new Sprite(atlas.createTexture("holy"));
		addChild(myHolyImage);
		
		BitmapText txt = DisplayUtil.createSimpleTextField("time");
		txt.setText("?");
		txt.align = 0;
		RsShadow shadow = new RsShadow(0x888888, 0.8f);
		shadow.y = 2;
		shadow.x = 2;
		txt.setShadow(shadow);
		addChild(txt);
		
		myTxt = txt;
		// The sprite is scaled so that 80% of its height matches 89% of the text height; for
		// example, text 40 high gives 35.6, and an image 100 high gives 80, so d = 0.445.
		myTextHeight = myTxt.getHeight() * 0.89f;
		float d = myTextHeight / (myHolyImage.getHeight() * 0.8f);
		myHolyImage.setScaleX(d);
		myHolyImage.setScaleY(d);
		
		myMomentModel.onChange.add(onMomentModelChange);
		
		myDateChangeMonitor = new DateChangeMonitor(myMomentModel.moment);
		myDateChangeMonitor.onChange.add(onDateChange);
		update();
	}
	
	
	@Override
	protected void doDispose() {
		myDateChangeMonitor.dispose();
		myMomentModel.onChange.remove(onMomentModelChange);
	}

	@Override
	protected void doLayout() {
		myHolyImage.setX(0);
		myHolyImage.setY(0);
		// The number is centred at 45% of the image width and raised by 20% of the image height,
		// so it overlaps the holly's upper part.
		myTxt.setX(myHolyImage.getWidth() * 0.45f - myTxt.getWidth() / 2);
		myTxt.setY(-myHolyImage.getHeight() * 0.2f);
		
		setSize(myHolyImage.getWidth(), myHolyImage.getHeight());
	}
	
	final void update() {
		Date localMoment = TimeUtil.createLocalTime(myMomentModel.moment.getTimeZone());
		// In DEBUG mode the moment's own local date replaces the current local time, so any chosen
		// day can be previewed.
		if(DEBUG)localMoment = myMomentModel.moment.createLocalDate();
		
		// The target date takes its year from the location's local date (not the device clock, which
		// may be in another year), so late in December the next year's date is never counted towards.
		Date christmas = (Date) localMoment.clone();
		christmas.setMonth(11);
		christmas.setDate(24);

		// CIS locations celebrate on New Year's Eve
		if(myMomentModel.location.getInfo().isCis()) {
			christmas.setMonth(11);
			christmas.setDate(31);
		}

		if(DEBUG) {
		}
		long dayDelta = TimeUtil.getDayDelta(christmas, localMoment);
		// The badge is needed while dayDelta is between -1 and 7 inclusive, or always in DEBUG;
		// for example, delta 3 shows the image with "3", delta 0 shows only the image, and delta
		// -2 hides both.
		myIsNeeded = !((dayDelta < -1 || dayDelta > 7) && !DEBUG);
		
		
		myHolyImage.setVisible(myIsNeeded);
		
		// The number shows only on days 1 to 7, so on the target day and the day after, the image
		// appears without a count.
		boolean isTextVisible = ( (dayDelta>0) && (dayDelta<=7) ) || DEBUG;
		myTxt.setVisible(isTextVisible);
		
		if(isTextVisible) {
			myTxt.setText(dayDelta + "");
		}
		
		invalidate();
		
	}

	/**
	 * need ignores its date argument and returns whatever the last update computed.
	 */
	private boolean myIsNeeded = false;
	public boolean need(Date date) {
		return myIsNeeded;
	}

}
