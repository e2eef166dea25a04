/*
 * Draws a clock for a Moment as four bitmap texts: hour, colon, minutes and an AM/PM mark. While
 * on stage it rebuilds the texts when the moment or the system time format changes. A one-second
 * tick timer re-reads the seconds of a live moment to blink the colon. A separate 16 ms timer
 * tilts the colon at second 59.
 */
package yo.lib.ui;

import java.util.Date;
import java.util.Locale;

import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsShadow;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;
import rs.lib.util.MathUtil;
import rs.lib.util.Timer;

public class TimeLabel extends RsControl {
	private Moment myMoment;
	public String fontName = "medium";
	private BitmapText myLeftTxt;
	BitmapText myColumnTxt;
	private BitmapText myRightTxt;
	private BitmapText myAmpmTxt;
	private Timer myTickTimer;
	
	private Timer myTimer;
	float myAnimateStartMs;
	
	public TimeLabel(Moment moment) {
		myMoment = moment;
		myTickTimer = new Timer(1000);
	}
	
	protected void doInit() {
		BitmapText txt;
		txt = DisplayUtil.createSimpleTextField(fontName);
		this.addChild(txt);
		myLeftTxt = txt;
		
		txt = DisplayUtil.createSimpleTextField(fontName);
		this.addChild(txt);
		myColumnTxt = txt;
		myColumnTxt.setText(":");
		
		txt = DisplayUtil.createSimpleTextField(fontName);
		this.addChild(txt);
		myRightTxt = txt;
		
		txt = DisplayUtil.createSimpleTextField(fontName);
		this.addChild(txt);
		myAmpmTxt = txt;

		myTimer = new Timer(16);
		myTimer.onTick.add(tickAnimate);
	}
	
	protected void doStageAdded() {
		super.doStageAdded();
		
		myTickTimer.onTick.add(tick);
		myMoment.onChange.add(onMomentChange);
		RsSystemContext.geti().onTimeFormatChange.add(onTimeFormatChange);
		validateTickTimer();
		update();
	}
	
	protected void doStageRemoved() {
		myTickTimer.stop();
		myTickTimer.onTick.remove(tick);
		myMoment.onChange.remove(onMomentChange);
		RsSystemContext.geti().onTimeFormatChange.remove(onTimeFormatChange);
		super.doStageRemoved();
	}
	
	private EventListener tick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			validateTickTimer();
		}
	};
	
	// Tilts the colon while the minute changes
	private EventListener tickAnimate = new EventListener() {
		@Override
		public void onEvent(Event e) {
			long t = System.currentTimeMillis();
			float dt = t - myAnimateStartMs;
			float k = 1;
			float p = 0.5F;
			
			// Shifts the elapsed time by a quarter second; the signed square divided by 40000
			// gives the tilt, clamped below at -1, and reaching the clamp stops the animation
			// timer.
			dt -= p * 1000 / 2;

			float v = Math.signum(dt) * dt * dt / 40000;
			if(v < -k) v = -k;
			myColumnTxt.setRotation(v * MathUtil.niceRadDeg);
			invalidate();
			
			if(v == -k) myTimer.stop();
		}
	};
	
	private void updateColumn(float seconds, boolean alwaysVisible) {
		// Even seconds show the colon and odd ones hide it unless alwaysVisible is set; second 59
		// keeps it shown and starts the tilt, e.g. 58 shows, 57 hides and 59 tilts.
		boolean columnVisible = seconds % 2 == 0;
		if(alwaysVisible) columnVisible = true;
		// Each call first resets visibility, rotation and the tilt timer, so a previous blink or
		// tilt never carries over.
		myColumnTxt.setVisible(true);
		myColumnTxt.setRotation(0);
		myTimer.stop();
		if(!columnVisible) {
			if(seconds == 59) {
				myAnimateStartMs = System.currentTimeMillis();
				myTimer.start();
			}
			else {
				myColumnTxt.setVisible(false);
			}
		}
	}
	
	final void validateTickTimer() {
		myTickTimer.stop();
		
		boolean isLive = myMoment.isLive();
		// Whole seconds of the local time: e.g. 125300 ms gives 125300 % 60000 = 5300, then 5300 /
		// 1000 = 5.
		int seconds = (int)Math.floor((myMoment.requestLocalTime().getTime() % 60000) / 1000);
		// A moment that is not live keeps the colon always shown and does not restart the tick
		// timer.
		updateColumn(seconds, !isLive);
		
		if(isLive) myTickTimer.start();
	}
	
	private EventListener onTimeFormatChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};
	
	private EventListener onMomentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};
	
	final void update() {
		TimeFormat format = RsSystemContext.geti().getTimeFormat();
		Date d = myMoment.createLocalTime();
		
		myLeftTxt.setText(format.rawHour(d));
		
		// Minutes come from the local time shifted by TimeUtil.timezoneOffset minutes; e.g. an
		// adjusted 7,380,000 ms is 123 whole minutes, and 123 % 60 = 3.
		int min = (int)Math.floor(((d.getTime() - TimeUtil.timezoneOffset * 60000L)/60000L)) % 60;
		String ampm = format.ampm(d);
		
		myRightTxt.setText(TimeUtil.zeroPad(min));
		
		// The AM/PM text is hidden when the format returns an empty mark; otherwise it is
		// upper-cased in the default locale.
		myAmpmTxt.setVisible(!"".equals(ampm));
		if(myAmpmTxt.isVisible()) myAmpmTxt.setText(ampm.toUpperCase(Locale.getDefault()));
		
		invalidate();
		validate();
	}
	
	protected void doLayout() {
		if(stage == null) return;
		BitmapText t;
		t = myColumnTxt;
		
		boolean isAmpm = !RsSystemContext.geti().getTimeFormat().is24Clock();
		float ampmWidth = 0;
		if(isAmpm) ampmWidth = t.getHeight() * 1.2F;
		
		// Sizes scale with the colon height in units of 51: e.g. height 51 gives k = 1, g = 10 and
		// sepx = 5, and width 200 in 24-hour mode gives cx = (200 - 0 - 10) / 2 = 95.
		float k = t.getHeight() / 51;
		float g = k * 10;
		float cx = (actualWidth - ampmWidth - g) / 2;
		float cy = getHeight() / 2;
		
		float sepx = k * 5;
		
		// The colon's pivot sits near its centre, offset by 1k and 4k, so the tilt rotates it in
		// place at cx, cy.
		t.setPivotX((float)Math.floor(1 * k + t.getWidth() / 2));
		t.setPivotY((float)Math.floor(4 * k + t.getHeight() / 2));
		t.setX((float)Math.floor(cx));
		t.setY((float)Math.floor(cy));
		
		t = myLeftTxt;
		t.setX((float)Math.floor(cx - t.getWidth() - myColumnTxt.getWidth() / 2 - sepx));
		t.setY((float)Math.floor(cy));
		t.setPivotY((float)Math.floor(myColumnTxt.getHeight() / 2));
		
		t = myRightTxt;
		t.setX((float)Math.floor(cx + myColumnTxt.getWidth() / 2 + sepx));
		t.setY((float)Math.floor(cy));
		t.setPivotY((float)Math.floor(myColumnTxt.getHeight() / 2));
		
		t = myAmpmTxt;
		t.setX((float)Math.floor(myRightTxt.getX() + myRightTxt.getWidth() + g));
		t.setY((float)Math.floor(cy));
		t.setPivotY((float)Math.floor(myColumnTxt.getHeight() / 2));
	}
	
	/**
	 * Must run after doInit, since the four text fields are created there.
	 */
	public void setShadow(RsShadow shadow) {
		myLeftTxt.setShadow(shadow);
		myColumnTxt.setShadow(shadow);
		myRightTxt.setShadow(shadow);
		myAmpmTxt.setShadow(shadow);
	}

}
