/*
 * Manages a group of walking animal parts on a landscape, each built from one of two movie-clip
 * sources indexed by role, where role 0 is counted as a horse and role 1 as a cow. On attach it
 * takes whichever sources the landscape host already holds, and for a missing role it starts a
 * one-shot timer that asks the host to load that role. The load callback stores the source,
 * schedules the other role if it is still missing, and populates the scene. A second one-shot
 * timer spawns one walker at a time while there are fewer children than the allowed maximum. Each
 * exit or removal releases the source request and adjusts the per-role counts, and winter removes
 * all walkers and stops spawning.
 */
package yo.lib.stage.landscape.parts.horse;

import java.util.ArrayList;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.display.MovieClipSetSource;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.MovieClip;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.animals.horse.Horse;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.stage.landscape.ILandscapeHost;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class WalkingHorsesPart extends LandscapePart {
    /**
     * Delay before the first host load request made from doAttach.
     */
    private static final long FIRST_PRELOAD_IGNITION_DELAY = 4000;
    /**
     * Delay before loading the second role once the first has arrived; the spawn timer is also
     * built with it, but updateNextSpawn sets its own delay before every start.
     */
    private static final long SECOND_PRELOAD_IGNITION_DELAY = 1000;
    public ArrayList areas;
    /**
     * 1 by default. Can be used to make horses look smaller.
     */
    public float distanceScale = 1;
    /**
     * Copied into each new walker's distance at creation, so setDistance affects only walkers
     * created afterwards.
     */
    private float myDistance = 1000;
    /**
     * Runs when the ignition timer ticks and asks the host to load the role in myRoleToPreload,
     * where -1 means nothing is pending; the result arrives in onMovieClipVectorSourceReady.
     */
    private EventListener tickIgnitePreload = new EventListener() {

        @Override
        public void onEvent(Event e) {
            if (myRoleToPreload == -1) {
                D.severe("WalkingHorsesPart.tickIgnitePreload(), myRoleToPreload is -1, skipped");
                return;
            }
            ILandscapeHost lh = getLandscapeHost();
            lh.requestHorseSource(myRoleToPreload, onMovieClipVectorSourceReady);
        }
    };

    /**
     * Host callback for a requested role. It is ignored after detach, stores the source under the
     * pending role, and populates the scene only when this is the first source to arrive; when the
     * other role was already present, only spawning is re-evaluated.
     */
    MovieClipSetSource.Callback onMovieClipVectorSourceReady = new MovieClipSetSource.Callback() {

        @Override
        public void onReady(MovieClipSetSource source) {
            if (!myIsAttached) return; //the part may have been detached meanwhile
            if (source == null) {
                D.severe("WalkingHorsesPart.onMovieClipVectorSourceReady(), source instanceof null, skipped");
                return;
            }

            if (myRoleToPreload == -1) {
                D.severe("WalkingHorsesPart.onMovieClipVectorSourceReady(), myRoleToPreload = -1, skipped");
                return;
            }

            mySources[myRoleToPreload] = source;
            // Flips the role, e.g. a loaded role 0 gives notRole 1.
            int notRole = myRoleToPreload == 0 ? 1 : 0;
            // Cleared before scheduleSecondRolePreload, which may set it again for the other role.
            myRoleToPreload = -1;
            boolean needSchedule = mySources[notRole] == null;
            if (needSchedule) {
                //the other role is still missing, preload it
                scheduleSecondRolePreload(notRole);
            }

            if (canLive()) {
                if (needSchedule) saturate();//first source has arrived, populate the scene
                updateNextSpawn();
            }

        }
    };
    /**
     * Indexed by role; a null entry means that role is not available yet, and addNewPart, onExit
     * and removeAllChildren index it directly with a walker's role.
     */
    MovieClipSetSource[] mySources = new MovieClipSetSource[2]; //one source for each role
    /**
     * role that needs preload
     */
    int myRoleToPreload = -1;
    /**
     * Live walker counts per role, raised in addNewPart and lowered in onExit and
     * removeAllChildren; a cow count of 1 blocks further role 1 walkers.
     */
    private int myCowCount = 0;
    private int myHorseCount = 0;
    /**
     * Repeat count 1, so each start yields a single tick; scheduleSecondRolePreload resets it to
     * fire again.
     */
    private Timer myPreloadIgnitionTimer = new Timer(FIRST_PRELOAD_IGNITION_DELAY, 1);
    /**
     * Adds one walker, then decides whether another spawn is still needed.
     */
    private EventListener tickSpawn = new EventListener() {

        @Override
        public void onEvent(Event e) {
            spawn();
            updateNextSpawn();
        }

    };
    private Timer mySpawnTimer = new Timer(SECOND_PRELOAD_IGNITION_DELAY, 1);


    public WalkingHorsesPart(String name) {
        this(name, null);
    }

    public WalkingHorsesPart(String name, String handle) {
        super(name, handle);

    }

    /**
     * Picks a first role at 50/50, or role 1 under DEBUG_WALK_IN. If the host already has it, the
     * other role is tried, and whichever of the two was last checked and is missing gets
     * scheduled. Example: role 0 is present and role 1 missing, so mySources[0] is set and role 1
     * loads after 4000 ms. If the first role is missing, the second is handled later by the load
     * callback.
     */
    @Override
    protected void doAttach() {
        ILandscapeHost lh = getLandscapeHost();

        int mostRoleToPreload = Math.random() < 0.5 ? 0 : 1;

        if (WalkingHorsePart.DEBUG_WALK_IN) mostRoleToPreload = 1;

        MovieClipSetSource mostRoleSource = lh.getHorseSource(mostRoleToPreload);
        mySources[mostRoleToPreload] = mostRoleSource;

        if (mostRoleSource != null) {
            //we have first source already
            //try to get the second one
            mostRoleToPreload = mostRoleToPreload == 0 ? 1 : 0;
            mostRoleSource = lh.getHorseSource(mostRoleToPreload);
            mySources[mostRoleToPreload] = mostRoleSource;
        }

        if (mostRoleSource == null) {
            //schedule preload
            if (mostRoleToPreload == -1) D.severeStackTrace("role is -1");
            myRoleToPreload = mostRoleToPreload;

            //delay preload at first run
            myPreloadIgnitionTimer.onTick.add(tickIgnitePreload);
            myPreloadIgnitionTimer.start();

        }

        // Populates immediately only when at least one source is already held; otherwise the load
        // callback does it.
        if (canLive() && haveSource()) {
            saturate();
        }

        // Added on every attach and removed in doDetach, so the listener is registered once per
        // attachment.
        mySpawnTimer.onTick.add(tickSpawn);
        updateNextSpawn();
    }

    @Override
    protected void doDetach() {
        // A host request that is already in flight can still complete after this, which the
        // callback skips through myIsAttached.
        removeAllChildren();

        //get rid of preload ignition
        myPreloadIgnitionTimer.onTick.remove(tickIgnitePreload);
        myPreloadIgnitionTimer.stop();

        //get rid of spawn regime
        mySpawnTimer.onTick.remove(tickSpawn);
        mySpawnTimer.stop();
    }

    @Override
    protected void doPlay(boolean value) {
        // Pausing pauses the spawn countdown; resuming re-checks whether a spawn is due.
        mySpawnTimer.setPlay(value);
        if (value) updateNextSpawn();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        if (!haveSource()) return;

        // Only full or day changes can change the season that canLive depends on.
        if (delta.all || delta.day) totalUpdate();
    }

    /**
     * Called with a walker that has left; releases its role's source request, balancing request()
     * in addNewPart, then may start a spawn for a replacement.
     */
    void onExit(WalkingHorsePart part) {
        mySources[part.getHorse().getRole()].release();
        if (part.getHorse().getRole() == 1) myCowCount--; else myHorseCount--;
        part.dispose();
        updateNextSpawn();
    }

    /**
     * @param role role to preload
     */
    final void scheduleSecondRolePreload(int role) {
        // -1 is the marker for no pending role, so it cannot be scheduled.
        if (role == -1) {
            D.severeStackTrace("scheduleSecondRolePreload() role is -1, skipped");
            return;
        }

        //is already preloaded?
        if (getLandscapeHost().getHorseSource(role) == null) {
            //no, preload
            myRoleToPreload = role;
            // Reuses the ignition timer with the shorter delay; reset lets the finished one-shot
            // timer tick again.
            myPreloadIgnitionTimer.setDelay(SECOND_PRELOAD_IGNITION_DELAY);
            myPreloadIgnitionTimer.reset();
            myPreloadIgnitionTimer.start();
        } else mySources[role] = getLandscapeHost().getHorseSource(role);
    }

    /**
     * Removes all horses when they can not live, then updates spawning.
     */
    private void totalUpdate() {
        // Walkers are removed only when the season forbids them; otherwise only spawning is
        // re-evaluated.
        boolean canLive = canLive();
        if (!canLive) removeAllChildren();

        updateNextSpawn();
    }

    final boolean canLive() {
        // Every season except winter allows walkers.
        return !RsUtil.equal(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
    }

    final void spawn() {
        WalkingHorsePart walkIn = addNewPart();
        walkIn.walkIn();
    }

    final void updateNextSpawn() {
        // The limit is 2 when a horse source exists, unless there is exactly one area whose left
        // and right entrances differ; otherwise it is 1. Example: two areas and a horse source
        // give 2, one area with distinct entrances gives 1.
        int expectedMaxCount = mySources[0] != null && !(areas.size() == 1 && ((HorseWalkingArea) areas.get(0)).leftEntrance != ((HorseWalkingArea) areas.get(0)).rightEntrance) ? 2 : 1;
        boolean needTick = isPlay() && haveSource() && canLive() && myChildren.size() < expectedMaxCount;
        //if spawn logic domain changed
        if (needTick != mySpawnTimer.isRunning()) {
            if (!needTick) {
                mySpawnTimer.stop();
            } else {
                long delay = 1000;
                if (myChildren.size() > 0) {
                    delay = 1000;
                }

                mySpawnTimer.setDelay(delay);
                mySpawnTimer.reset();
                mySpawnTimer.start();
            }
        }
    }

    final void saturate() {
        // Initial population: a random count from RandomUtil.rangeInt(1, 2), forced to 1 without a
        // horse source or with a single area.
        int count = RandomUtil.rangeInt(1, 2);

        if (WalkingHorsePart.DEBUG_WALK_IN) count = 1;

        if (mySources[0] == null || areas.size() == 1) count = 1;//two horses need a horse source and more than one area

        for (int i = 0; i < count; i++) {
            WalkingHorsePart walkIn = addNewPart();
            walkIn.walkIn();
        }

        if (D.BENCH_STARTUP) {}

    }

    private void removeAllChildren() {
        if (!haveSource()) return;
        // Takes parts from the end; the loop ends only because dispose removes each part from
        // myChildren.
        while (myChildren.size() != 0) {
            WalkingHorsePart part = (WalkingHorsePart) myChildren.get(myChildren.size() - 1);
            Horse horse = part.getHorse();
            int role = horse.getRole();
            mySources[role].release();
            if (role == 1) myCowCount--; else myHorseCount--;
            part.dispose();
        }
    }

    private WalkingHorsePart addNewPart() {

        if (!haveSource()) {
            D.severe("WalkingHorsesPart.addNewPart(), source missing, skipped");
            return null;
        }
        WalkingHorsePart newPart;

        //find a free walking area
        HorseWalkingArea oldArea = null;
        // The first child's area is the one to avoid.
        if (myChildren.size() != 0) oldArea = ((WalkingHorsePart) myChildren.get(0)).getArea();

        int areaIndex = RandomUtil.rangeInt(0, areas.size() - 1);
        HorseWalkingArea area = (HorseWalkingArea) areas.get(areaIndex);

        //do not walk on same area
        if (oldArea != null && area == oldArea && areas.size() > 1) {
            areaIndex = areaIndex == 0 ? 1 : 0;
            area = (HorseWalkingArea) areas.get(areaIndex);
        }

        // Role choice: with a horse source, a cow is picked at 50% when a cow source exists and no
        // cow is out yet; without a horse source the walker is always a cow.
        boolean horseSource = (mySources[0] != null);
        boolean cowAllowed = mySources[1] != null;

        //no more than one is allowed
        if (myCowCount == 1) cowAllowed = false;

        int role = horseSource ? 0 : 1;

        if (horseSource) {
            if (Math.random() < 0.5 && cowAllowed) {
                role = 1;
                myCowCount++;
            } else {
                myHorseCount++;
            }
        } else myCowCount++;

        float t0 = System.currentTimeMillis();

        // Each request is paired with a release on exit or removal.
        MovieClip[] vectorSet = mySources[role].request();

        if (D.BENCH_STARTUP) {}

        float t1 = System.currentTimeMillis();

        int childrenCount = myChildren.size();
        newPart = new WalkingHorsePart(this, area, role, vectorSet, "horse" + (childrenCount + 1));

        if (D.BENCH_STARTUP) D.p("new WalkingHorsePart(), time=" + (System.currentTimeMillis() - t1));

        newPart.distance = myDistance;

        Horse horse = newPart.getHorse();

        float scale = 1;
        // The texture's DPI scale relative to mdpi divides distanceScale; e.g. textures at twice
        // the mdpi scale turn a distanceScale of 1 into 0.5.
        String dpiId = vectorSet[0].getTextures()[0].getBaseTexture().dpiId;
        if (dpiId != null) scale = DeviceProfile.getScaleForDpiId(dpiId) / DeviceProfile.getScaleForDpiId("mdpi");

        newPart.setDistanceScale(distanceScale / scale);

        horse.setY(area.y * getDpiScale());
        if (area.locationTransform != null) horse.setLocationTransform(area.locationTransform);

        // Later checks override earlier ones: the weekend look replaces the rare 5% dark look, and
        // myHorseCount == 2 already includes this walker, so it marks the second horse.
        int color = 0xffffff;

        if (role == 0) {
            newPart.setName("Millie");
            if (myHorseCount == 2) {
                newPart.setName("Franky");
                color = 0xe5e4e4;
            }

            if (Math.random() < 0.05f) {
                newPart.setName("Oilly");
                color = 0x555555;
            }

            if (stageModel.momentModel.day.isWeekend()) {
                newPart.setName("Billy");
                color = 0xbf9260;
                if (myHorseCount == 2) {
                    newPart.setName("Washy");
                    color = 0xedbe8a;
                }
            }
        } else if (role == 1) {
            newPart.setName("Marfa");
        }

        newPart.setColor(color);

        add(newPart);
        return newPart;
    }

    private boolean haveSource() {
        // True when either role has a source.
        return (mySources[0] != null || mySources[1] != null);
    }

    public void setDistance(float value) {
        myDistance = value;
    }
}
