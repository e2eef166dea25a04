/*
 * Draws hour labels at 0, 6, 12, 18 and 24 across a stripe, plus a live mark at the current time
 * that is visible only when the host's moment falls on today's local date. A full location change,
 * a minute timer tick and a date change all flag the live mark as dirty and invalidate the
 * control. doLayout then repositions the labels only on a size or full invalidation, and the live
 * mark on any of the three. The stripe must be set before layout runs, because both label
 * placement and the live mark read its height.
 */
package yo.lib.ui.timeBar;

import java.util.Date;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.SizeableImage;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.BitmapText;
import rs.lib.pixi.Sprite;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationDelta;

public class TimeLayer extends RsControl {
    private TimeBar myHost;
    private DateChangeMonitor myDateChangeMonitor;
    private Timer myMinuteTimer;
    private EventListener onLocationChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            LocationDelta delta = (LocationDelta) ((DeltaEvent) e).delta;
            if (delta.all) {
                invalidateLiveMark();
            }
        }
    };

    private EventListener onMinuteTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidateLiveMark();
        }
    };

    private EventListener onDateChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            invalidateLiveMark();
        }
    };
    private Sprite myLiveMark;
    public String fontName = "medium";
    private SizeableImage myStripe;
    private boolean myIsLiveMarkInvalid = false;

    public TimeLayer(TimeBar host) {
        myHost = host;
        name = "timeLayer";
        myHost.getLocation().onChange.add(onLocationChange);

        myDateChangeMonitor = new DateChangeMonitor(host.getMoment());
        myDateChangeMonitor.onChange.add(onDateChange);
        // Fires every 60,000 ms, so the live mark moves at most once a minute.
        myMinuteTimer = new Timer(60000L);
        myMinuteTimer.onTick.add(onMinuteTick);
        // Runs only here, so the timer is started or stopped according to whether the host moment
        // is live at construction.
        validateMinuteTimer();

        invalidateLiveMark();
    }

    @Override
    protected void doLayout() {
        if (myIsAllInvalid || myIsSizeInvalid) {
            layoutMarks();
        }
        // The live mark is refreshed on its own flag, so timer ticks avoid re-laying out the
        // labels.
        if (myIsAllInvalid || myIsSizeInvalid || myIsLiveMarkInvalid) {
            updateLiveMark();
        }
        if (myStripe != null) {
            setSizeInternal(this.getWidth(), myStripe.getHeight(), false);
        }
    }

    private void layoutMarks() {
        float t0 = System.currentTimeMillis();

        float y;
        float x;
        float gap = myHost.gap;

        if (myStripe != null) {
            myStripe.setX(gap);
            myStripe.setY(0);
            myStripe.setSize(this.getWidth() - gap * 2, myStripe.getHeight());
        }

        float sideGap = myHost.sideGap;
        // Usable width excludes sideGap on both sides. For example, width 400 with sideGap 20
        // gives w 360; hour 6 gives normHours 0.25, so the label centre is at 20 + 90 = 110, and a
        // 30-wide label gets x = 95.
        float w = this.getWidth() - myHost.sideGap * 2;

        float[] hours = new float[]{0, 6, 12, 18, 24};

        int n = hours.length;
        Date dateBuf = new Date();
        for (int i = 0; i < n; i++) {
            float hours1 = hours[i];
            float realHours = hours1;
            float normHours = realHours / 24;
            String name = "txt_" + i;

            TimeUtil.setRealHour(dateBuf, realHours);
            TimeFormat tf = RsSystemContext.geti().getTimeFormat();
            final String hourStr = tf.formatHour(dateBuf);
            // With a 24-hour clock the last label reads "24:00" instead of what formatHour returns
            // for hour 24.
            final String pmAm = tf.is24Clock() && realHours == 24 ? "24:00" : hourStr;

            BitmapText txt = (BitmapText) getChildByName(name);
            // Labels are created once and found by name afterwards, so their text and colour are
            // set only at creation, and later layouts just move them.
            if (txt == null) {
                txt = DisplayUtil.createSimpleTextField(fontName, 0.7f);
                txt.name = name;
                txt.setText(pmAm);
                txt.setColor(myColor);
                addChild(txt);
            }

            // Centres the label vertically on the stripe; myStripe must be non-null here.
            y = myStripe.getHeight() / 2 - txt.getHeight() / 2;
            x = (float) Math.floor(sideGap + Math.floor(normHours * w - txt.getWidth() / 2));
            x = (float) Math.floor(x);
            txt.setX(x);
            y = (float) Math.floor(y);
            txt.setY(y);
        }

        if (D.BENCH_STARTUP) {
            D.p("TimeLayer.doLayout() ms=" + (System.currentTimeMillis() - t0));
        }
    }

    private void updateLiveMark() {
        if (myLiveMark == null) {
            return;
        }


        Date dateToShow = myHost.getMoment().createLocalTime();
        boolean isToday = true;
        Date actualDate = TimeUtil.createLocalTime(myHost.getMoment().getTimeZone());
        // The live mark shows only when the moment's local date and the current date in the
        // moment's time zone differ by zero days.
        long dayDelta = TimeUtil.getDayDelta(actualDate, dateToShow);
        isToday = dayDelta == 0;
        myLiveMark.setVisible(isToday);

        if (isToday) {
            // The mark is centred on the host's x for the actual current time, not on the
            // displayed moment.
            float x = myHost.getXForTime(actualDate);
            myLiveMark.setX(x - myLiveMark.getWidth() / 2);
            float y = 0 * DeviceProfile.dpiScale;
            myLiveMark.setY(y);
            // Stretches the mark to the stripe's full height.
            myLiveMark.setHeight(myStripe.getHeight());
        }
    }

    @Override
    public void setColor(int color) {
        if (myColor != color) {
            super.setColor(color);

            // Only label children take the color; the stripe and live mark are skipped.
            if (children == null) return;
            int n = children.size();
            for (int i = 0; i < n; i++) {
                if (!(getChildAt(i) instanceof BitmapText)) continue;
                BitmapText txt = (BitmapText) getChildAt(i);
                txt.setColor(color);
            }
        }
    }

    /**
     * Accepts only the first stripe; any later call logs an error and is ignored.
     */
    public void setStripe(SizeableImage stripe) {
        if (myStripe != null) {
            D.severe("stripe already set");
            return;
        }

        addChild(stripe);
        myStripe = stripe;
        invalidateAll();
    }

    /**
     * Passing the mark already set is a no-op, while a different mark after one is set is rejected
     * with an error.
     */
    public void setLiveMark(Sprite liveMark) {
        if (myLiveMark == liveMark) {
            return;
        }
        if (myLiveMark != null) {
            D.severe("live-mark is already added");
            return;
        }

        myLiveMark = liveMark;
        if (myLiveMark != null) {
            // Inserts the mark just above the stripe in child order; if no stripe exists, indexOf
            // returns -1 and the mark goes to index 0.
            addChildAt(myLiveMark, children.indexOf(myStripe) + 1);
        }
        invalidateLiveMark();
    }

    private void validateMinuteTimer() {
        boolean isActive = myHost.getMoment().isLive();
        if (isActive) {
            myMinuteTimer.start();
        } else {
            myMinuteTimer.stop();
        }
    }

    /**
     * Both the dirty flag and invalidate are needed: the flag selects updateLiveMark in doLayout,
     * and invalidate schedules the layout.
     */
    public void invalidateLiveMark() {
        myIsLiveMarkInvalid = true;
        invalidate();
    }
}
