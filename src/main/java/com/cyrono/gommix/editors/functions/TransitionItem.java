/*
 * Models one row of the transition list: either a transition slot holding a transition code, or a
 * track entry holding a thumbnail source, a duration and a play start time, told apart by type.
 * The integer codes group transitions into families by hundreds. Two lookups turn a code into
 * display resources: one name per family and one icon per direction. Static helpers reset the
 * incoming or outgoing transition of TrackItem objects to TRANSITION_NONE.
 */
package com.cyrono.gommix.editors.functions;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;

import java.util.ArrayList;

public class TransitionItem {

    /**
     * TransitionAdapter.getItemViewType returns these values as RecyclerView view types.
     */
    public static final int TYPE_TRANSITION_ITEM = 0;
    public static final int TYPE_TRACK_ITEM = 1;

    /**
     * Transition codes; the directional variants of one family share a name string, but each has
     * its own icon.
     */
    public static final int TRANSITION_NONE = 0;
    public static final int TRANSITION_FADE = 100;
    public static final int TRANSITION_ZOOM = 110;
    public static final int TRANSITION_DISSOLVE = 200;

    public static final int TRANSITION_SLIDE_LEFT = 300;
    public static final int TRANSITION_SLIDE_RIGHT = 400;
    public static final int TRANSITION_SLIDE_UP = 500;
    public static final int TRANSITION_SLIDE_DOWN = 600;

    public static final int TRANSITION_PUSH_LEFT = 700;
    public static final int TRANSITION_PUSH_RIGHT = 800;
    public static final int TRANSITION_PUSH_UP = 900;
    public static final int TRANSITION_PUSH_DOWN = 1000;

    public static final int TRANSITION_CLEAN_LEFT = 1100;
    public static final int TRANSITION_CLEAN_RIGHT = 1200;
    public static final int TRANSITION_CLEAN_UP = 1300;
    public static final int TRANSITION_CLEAN_DOWN = 1400;

    public static final int TRANSITION_STRETCH_LEFT_RIGHT = 1500;
    public static final int TRANSITION_STRETCH_UP_DOWN = 1600;

    private int type = TYPE_TRANSITION_ITEM;

    private int transition;
    private int trackIndex;

    private String trackThumbnail;
    private int trackDuration;
    private int trackPlayStartTime;

    /**
     * Builds a transition slot; the track fields stay null or 0.
     */
    public TransitionItem(int trackIndex, int transition) {
        type = TYPE_TRANSITION_ITEM;

        this.trackIndex = trackIndex;
        this.transition = transition;
    }

    /**
     * Builds a track entry; transition is left at 0, which equals TRANSITION_NONE, so its name and
     * icon lookups return the none or default resources.
     */
    public TransitionItem(int trackIndex, String trackThumbnail, int trackDuration, int trackPlayStartTime) {
        this.type = TYPE_TRACK_ITEM;

        this.trackIndex = trackIndex;
        this.trackThumbnail = trackThumbnail;
        this.trackDuration = trackDuration;
        this.trackPlayStartTime = trackPlayStartTime;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public int getType() {
        return type;
    }

    public int getTransition() {
        return transition;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getTrackThumbnail() {
        return trackThumbnail;
    }

    public int getTrackDuration() {
        return trackDuration;
    }

    public int getTrackPlayStartTime() {
        return trackPlayStartTime;
    }

    /**
     * Maps the code to a family name, so 800 (push right) and 700 (push left) both give
     * transition_push. NONE and any code not listed fall back to transition_none.
     */
    public int getTransitionNameResource() {

        switch (getTransition()) {
            case TRANSITION_FADE:
                return R.string.transition_fade;
            case TRANSITION_ZOOM:
                return R.string.transition_zoom;
            case TRANSITION_DISSOLVE:
                return R.string.transition_dissolve;

            case TRANSITION_SLIDE_LEFT:
            case TRANSITION_SLIDE_RIGHT:
            case TRANSITION_SLIDE_UP:
            case TRANSITION_SLIDE_DOWN:
                return R.string.transition_slide;

            case TRANSITION_PUSH_LEFT:
            case TRANSITION_PUSH_RIGHT:
            case TRANSITION_PUSH_UP:
            case TRANSITION_PUSH_DOWN:
                return R.string.transition_push;

            case TRANSITION_CLEAN_LEFT:
            case TRANSITION_CLEAN_RIGHT:
            case TRANSITION_CLEAN_UP:
            case TRANSITION_CLEAN_DOWN:
                return R.string.transition_clean;

            case TRANSITION_STRETCH_LEFT_RIGHT:
            case TRANSITION_STRETCH_UP_DOWN:
                return R.string.transition_stretch;
        }

        return R.string.transition_none;
    }

    /**
     * Uses ico_none as the fallback, while TransitionAdapter passes ico_none1 through the overload
     * below.
     */
    public int getDrawableResource() {
        return getDrawableResource(R.drawable.ico_none);
    }

    /**
     * Returns the icon for a known code and defaultResource for anything else, including
     * TRANSITION_NONE. Callers can compare the result with their default to detect an unset
     * transition.
     */
    public int getDrawableResource(int defaultResource) {

        switch (getTransition()) {

            case TRANSITION_FADE:
                return R.drawable.ico_fade;

            case TRANSITION_ZOOM:
                return R.drawable.ico_zoom_in;

            case TRANSITION_DISSOLVE:
                return R.drawable.ico_dissolve;

            case TRANSITION_SLIDE_LEFT:
                return R.drawable.ico_slide1;

            case TRANSITION_SLIDE_RIGHT:
                return R.drawable.ico_slide2;

            case TRANSITION_SLIDE_UP:
                return R.drawable.ico_slide3;

            case TRANSITION_SLIDE_DOWN:
                return R.drawable.ico_slide4;

            case TRANSITION_PUSH_LEFT:
                return R.drawable.ico_push1;

            case TRANSITION_PUSH_RIGHT:
                return R.drawable.ico_push2;

            case TRANSITION_PUSH_UP:
                return R.drawable.ico_push3;

            case TRANSITION_PUSH_DOWN:
                return R.drawable.ico_push4;

            case TRANSITION_CLEAN_LEFT:
                return R.drawable.ico_clean1;

            case TRANSITION_CLEAN_RIGHT:
                return R.drawable.ico_clean2;

            case TRANSITION_CLEAN_UP:
                return R.drawable.ico_clean3;

            case TRANSITION_CLEAN_DOWN:
                return R.drawable.ico_clean4;

            case TRANSITION_STRETCH_LEFT_RIGHT:
                return R.drawable.ico_stretch1;

            case TRANSITION_STRETCH_UP_DOWN:
                return R.drawable.ico_stretch2;
        }
        return defaultResource;
    }

    /**
     * Clears the transition between two neighbouring tracks: the end transition of the track at
     * prevIndex and the start transition of the track at nextIndex. Each index is bounds-checked
     * on its own, so passing -1 for a missing neighbour, or an index past the end, just skips that
     * side.
     */
    public static void removeTransitions(ArrayList<TrackItem> items, int prevIndex, int nextIndex) {

        if (prevIndex >= 0 && items.size() > prevIndex) {
            items.get(prevIndex).setTransitionLast(TransitionItem.TRANSITION_NONE);
        }

        if (nextIndex >= 0 && items.size() > nextIndex) {
            items.get(nextIndex).setTransitionFirst(TransitionItem.TRANSITION_NONE);
        }

    }

    /**
     * Clears both the start and the end transitions of one track.
     */
    public static void removeTransitions(TrackItem item) {

        item.setTransitionFirst(TRANSITION_NONE);
        item.setTransitionLast(TRANSITION_NONE);
    }

    public static void removeTransitionFirst(TrackItem item) {
        item.setTransitionFirst(TRANSITION_NONE);
    }

    public static void removeTransitionLast(TrackItem item) {
        item.setTransitionLast(TRANSITION_NONE);
    }

}
