/*
 * Shows at most one of several named movie clip players at a time. Tracks are keyed by player
 * name. Selecting a name stops the current player and removes its clip, then adds the new player's
 * clip, tinted with a stored color transform vector, without starting it. A name may be selected
 * before its track is added, and the clip appears once add brings that track in. dispose disposes
 * every player and drops the map, after which selecting returns null.
 */
package rs.lib.display;

import java.util.HashMap;
import java.util.Set;

import rs.lib.D;
import rs.lib.color.CtvUtil;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.util.RsUtil;

public class TrackStack extends DisplayObjectContainer {
    private boolean myIsDisposed = false;
    /**
     * Kept across selections, so each newly shown clip gets the same tint.
     */
    private float[] myColorTransformVector = CtvUtil.createVector();
    private HashMap myNameToTrack = new HashMap();
    private String myCurrentTrackName ;
    public TrackStack (MovieClip[] tracks) {
        if(tracks != null) addAllClips(tracks);
    }
    public void dispose () {
        if(myIsDisposed) {
            D.p("TrackStack.dispose(), TrackStack disposed for the second time");
        } else {
            myIsDisposed = true;
            removeAll();
        }
    }

    public void addAllClips (MovieClip[] clips) {
        for (int i = 0; i < clips.length; i++) {
            MovieClip clip = clips[i];
            // Each clip gets a player with default settings, named after the clip.
            add(new MovieClipPlayer(clip));
        }
    }

    public void add (MovieClipPlayer track) {
        if(track == null) {
            D.severe("TrackStack.add(), track missing");
        } else {
            // Names must be unique: a null name or one already present is logged, and the track is
            // not kept.
            String name = track.getName();
            if(name == null) {
                D.severe("TrackStack.add(), name missing, track.mc=" + track.getMc());
            } else if(myNameToTrack.get(name) != null) {
                D.severe("TrackStack.add(), track is already added, name=" + name);
            } else {
                myNameToTrack.put(name, track);
                // A track added after its name was selected is shown at once, compared by equals.
                if(myCurrentTrackName != null && RsUtil.equal(myCurrentTrackName, name)) {
                    addChild(track.getMc());
                    track.getMc().setColorTransform(myColorTransformVector);
                }
            }
        }
    }

    public void removeAll () {
        if(myNameToTrack == null) {
            D.severe("TrackStack.removeAll(), myNameToTrack==null");
        } else {
            MovieClipPlayer cur = getCurrentTrack();
            if(cur != null) {
                // Only the current clip is a child here, so one removeChild clears the display.
                removeChild(cur.getMc());
            }
            Set<String> set = myNameToTrack.keySet();
            for(String key: set){
                MovieClipPlayer track = (MovieClipPlayer)myNameToTrack.get(key);
                if(track != null) track.dispose();
            }
            myNameToTrack.clear();
            // With the map set to null, a second removeAll only logs.
            myNameToTrack = null;
        }
    }

    public void selectTrack (MovieClipPlayer track) {
        selectTrackByName(track.getName());
    }
    public MovieClipPlayer selectTrackByName (String name) {
        if(myIsDisposed) return null;
        // Reselecting the current name returns its player and changes nothing, including its play
        // state.
        if(RsUtil.equal(myCurrentTrackName, name)) {
            return (MovieClipPlayer)myNameToTrack.get(myCurrentTrackName);
        }
        if(myCurrentTrackName != null) {
            MovieClipPlayer cur = (MovieClipPlayer)myNameToTrack.get(myCurrentTrackName);
            // If the current name has no track, the call logs and returns null without changing
            // the selection.
            if(cur == null) {
                D.severe("TrackStack.selectTrackByName(), not found, name=" + myCurrentTrackName);
                return null;
            }
            cur.setPlay(false);
            removeChild(cur.getMc());
        }
        // The name is stored even when no track has it yet, so add shows that track later; a null
        // name just clears the selection.
        myCurrentTrackName = name;
        if(name == null) return null;
        MovieClipPlayer track = (MovieClipPlayer)myNameToTrack.get(myCurrentTrackName);
        if(track == null) return null;
        addChild(track.getMc());
        track.getMc().setColorTransform(myColorTransformVector);
        return track;
    }
    public MovieClipPlayer getCurrentTrack() {
        return myCurrentTrackName==null? null:(MovieClipPlayer)myNameToTrack.get(myCurrentTrackName);
    }
    public MovieClipPlayer getTrackByName (String name) {
        return (MovieClipPlayer)myNameToTrack.get(name);
    }
    public void setColorTransform(float[] value) {
        // value is taken into the stored vector by CtvUtil, then the current clip, if there is
        // one, is tinted with it.
        CtvUtil.fillVectorWithVector(value, myColorTransformVector);
        MovieClipPlayer track = getCurrentTrack();
        // The stored vector is applied when a track gets selected later
        if(track != null) track.getMc().setColorTransform(myColorTransformVector);
    }




}
