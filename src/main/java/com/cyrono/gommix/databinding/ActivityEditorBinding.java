/*
 * Wraps one inflated editor screen layout and holds a typed reference to every view in it that the
 * editor code needs. Callers get an instance from either inflate overload, which inflates
 * R.layout.activity_editor and hands the root to bind. Alternatively, they can call bind directly
 * on a view tree they inflated themselves. bind looks up each required child by resource id in a
 * fixed order and builds the object through the private constructor. If any id has no matching
 * view, bind throws instead of returning a partly filled binding, so a returned instance has no
 * null fields.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorGuideView;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionAspectRatioLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSpeedLayout;
import com.cyrono.gommix.editors.functions.FunctionSubDecoMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSubMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.FunctionTransitionLayout;
import com.cyrono.gommix.editors.functions.FunctionVideoEditorLayout;
import com.cyrono.gommix.editors.functions.FunctionVolumeLayout;
import com.cyrono.gommix.editors.timeline.deco.DecoTrackLayout;
import com.cyrono.gommix.editors.timeline.pip.PIPTrackLayout;
import com.cyrono.gommix.editors.timeline.sound.SoundTrackLayout;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.views.MaxHeightScrollView;

import sticker.StickerView;

/**
 * Immutable holder: all fields are final and set once in the constructor, so after bind succeeds
 * the references stay fixed for the life of the object. Implementing ViewBinding lets generic code
 * ask for the root through getRoot without knowing this concrete class.
 */
public final class ActivityEditorBinding implements ViewBinding {
    /**
     * The root of the inflated layout, returned by getRoot. bind fills it with the same object it
     * stores in viewGroup, so the two fields always refer to one FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each Button field below must be a Button (or subclass) in the layout. bind assigns the
     * generic lookup result to a Button variable, so a view of another type under that id fails
     * with ClassCastException inside bind, not with the missing-view exception.
     */
    @NonNull
    public final Button btnAddPip;

    @NonNull
    public final Button btnAddSound;

    @NonNull
    public final Button btnAddSticker;

    @NonNull
    public final Button btnAddText;

    /**
     * Declared as ImageButton, unlike the Button fields around it. The layout entry for this id
     * must therefore be an ImageButton. The same holds for btnGotoFirst, btnPlayPause,
     * btnRatioExpandReduce, btnRedo, btnTimelineExpand and btnUndo.
     */
    @NonNull
    public final ImageButton btnAddTrack;

    @NonNull
    public final Button btnAspectRatio;

    @NonNull
    public final Button btnCopy;

    @NonNull
    public final Button btnCutter;

    @NonNull
    public final Button btnDone;

    @NonNull
    public final Button btnFilters;

    @NonNull
    public final Button btnFlip;

    @NonNull
    public final ImageButton btnGotoFirst;

    @NonNull
    public final ImageButton btnPlayPause;

    /**
     * The five btnRatio fields take their names from ids such as btn_ratio_1_1 and btn_ratio_16_9.
     * The underscores are dropped, so the digits run together in the field name while the id keeps
     * them apart.
     */
    @NonNull
    public final Button btnRatio11;

    @NonNull
    public final Button btnRatio169;

    @NonNull
    public final Button btnRatio34;

    @NonNull
    public final Button btnRatio43;

    @NonNull
    public final Button btnRatio916;

    @NonNull
    public final ImageButton btnRatioExpandReduce;

    @NonNull
    public final Button btnRatioOriginal;

    @NonNull
    public final ImageButton btnRedo;

    @NonNull
    public final Button btnRotate;

    @NonNull
    public final Button btnSpeedPlayback;

    @NonNull
    public final ImageButton btnTimelineExpand;

    @NonNull
    public final Button btnTransition;

    @NonNull
    public final ImageButton btnUndo;

    @NonNull
    public final Button btnVolumeControl;

    /**
     * From here on, most fields are the app's own view classes from the editors, timeline, player
     * and views packages. bind requires the view under each id to be an instance of exactly that
     * declared class or a subclass of it.
     */
    @NonNull
    public final DecoTrackLayout layoutDecoTrack;

    @NonNull
    public final EditorGuideView layoutEditorGuideView;

    @NonNull
    public final FunctionAddStickerLayout layoutFunctionAddSticker;

    @NonNull
    public final FunctionAddTextLayout2 layoutFunctionAddtext;

    @NonNull
    public final FunctionAspectRatioLayout layoutFunctionAspectRatio;

    @NonNull
    public final FunctionFilterLayout layoutFunctionFilter;

    @NonNull
    public final FunctionPIPEditorLayout2 layoutFunctionPiptrack2;

    @NonNull
    public final FunctionSoundEditorLayout2 layoutFunctionSoundtrack;

    @NonNull
    public final FunctionSpeedLayout layoutFunctionSpeed;

    @NonNull
    public final FunctionSubMenuLayout layoutFunctionSubmenu;

    @NonNull
    public final FunctionSubDecoMenuLayout layoutFunctionSubmenuDeco;

    @NonNull
    public final FunctionSwapLayout layoutFunctionSwap;

    @NonNull
    public final FunctionTransitionLayout layoutFunctionTransition;

    @NonNull
    public final FunctionVideoEditorLayout layoutFunctionVideotrack;

    @NonNull
    public final FunctionVolumeLayout layoutFunctionVolume;

    @NonNull
    public final LinearLayout layoutFunctions;

    @NonNull
    public final AspectFrameLayout layoutMovieWrapper;

    @NonNull
    public final PIPTrackLayout layoutPipTrack;

    @NonNull
    public final SoundTrackLayout layoutSoundTrack;

    /**
     * Typed as StickerView from the separate sticker package, not from the app's own packages.
     */
    @NonNull
    public final StickerView layoutSticker;

    /**
     * The only field whose id, R.id.recyclerView, is camelCase rather than underscore-separated.
     * Renaming that id changes both the R constant and this name.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView txtCurrent;

    @NonNull
    public final TextView txtDuration;

    /**
     * Not looked up by id. bind casts the root view itself and stores it here, so this field is
     * the same object as rootView.
     */
    @NonNull
    public final FrameLayout viewGroup;

    @NonNull
    public final LinearLayout viewTime;

    @NonNull
    public final LinearLayout viewTimeline;

    /**
     * The last field, matched by the last lookup in bind, whose id is
     * R.id.view_timeline_scrollview.
     */
    @NonNull
    public final MaxHeightScrollView viewTimelineScrollview;

    /**
     * Private, so bind is the only way to create an instance. Every argument has already been
     * checked for null there. Many parameters share the type Button or ImageButton, so swapping
     * two of them in the call from bind would still compile but wire the wrong views.
     */
    private ActivityEditorBinding(@NonNull FrameLayout rootView, @NonNull Button btnAddPip,
            @NonNull Button btnAddSound, @NonNull Button btnAddSticker,
            @NonNull Button btnAddText, @NonNull ImageButton btnAddTrack,
            @NonNull Button btnAspectRatio, @NonNull Button btnCopy, @NonNull Button btnCutter,
            @NonNull Button btnDone, @NonNull Button btnFilters, @NonNull Button btnFlip,
            @NonNull ImageButton btnGotoFirst, @NonNull ImageButton btnPlayPause,
            @NonNull Button btnRatio11, @NonNull Button btnRatio169, @NonNull Button btnRatio34,
            @NonNull Button btnRatio43, @NonNull Button btnRatio916,
            @NonNull ImageButton btnRatioExpandReduce, @NonNull Button btnRatioOriginal,
            @NonNull ImageButton btnRedo, @NonNull Button btnRotate,
            @NonNull Button btnSpeedPlayback, @NonNull ImageButton btnTimelineExpand,
            @NonNull Button btnTransition, @NonNull ImageButton btnUndo,
            @NonNull Button btnVolumeControl, @NonNull DecoTrackLayout layoutDecoTrack,
            @NonNull EditorGuideView layoutEditorGuideView,
            @NonNull FunctionAddStickerLayout layoutFunctionAddSticker,
            @NonNull FunctionAddTextLayout2 layoutFunctionAddtext,
            @NonNull FunctionAspectRatioLayout layoutFunctionAspectRatio,
            @NonNull FunctionFilterLayout layoutFunctionFilter,
            @NonNull FunctionPIPEditorLayout2 layoutFunctionPiptrack2,
            @NonNull FunctionSoundEditorLayout2 layoutFunctionSoundtrack,
            @NonNull FunctionSpeedLayout layoutFunctionSpeed,
            @NonNull FunctionSubMenuLayout layoutFunctionSubmenu,
            @NonNull FunctionSubDecoMenuLayout layoutFunctionSubmenuDeco,
            @NonNull FunctionSwapLayout layoutFunctionSwap,
            @NonNull FunctionTransitionLayout layoutFunctionTransition,
            @NonNull FunctionVideoEditorLayout layoutFunctionVideotrack,
            @NonNull FunctionVolumeLayout layoutFunctionVolume, @NonNull LinearLayout layoutFunctions,
            @NonNull AspectFrameLayout layoutMovieWrapper, @NonNull PIPTrackLayout layoutPipTrack,
            @NonNull SoundTrackLayout layoutSoundTrack, @NonNull StickerView layoutSticker,
            @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
            @NonNull TextView txtCurrent, @NonNull TextView txtDuration,
            @NonNull FrameLayout viewGroup, @NonNull LinearLayout viewTime,
            @NonNull LinearLayout viewTimeline, @NonNull MaxHeightScrollView viewTimelineScrollview) {
        // Assignments run in parameter order and do nothing else. Adding a view means adding a
        // field, a parameter, an assignment here and a lookup plus argument in bind, all kept in
        // the same position.
        this.rootView = rootView;
        this.btnAddPip = btnAddPip;
        this.btnAddSound = btnAddSound;
        this.btnAddSticker = btnAddSticker;
        this.btnAddText = btnAddText;
        this.btnAddTrack = btnAddTrack;
        this.btnAspectRatio = btnAspectRatio;
        this.btnCopy = btnCopy;
        this.btnCutter = btnCutter;
        this.btnDone = btnDone;
        this.btnFilters = btnFilters;
        this.btnFlip = btnFlip;
        this.btnGotoFirst = btnGotoFirst;
        this.btnPlayPause = btnPlayPause;
        this.btnRatio11 = btnRatio11;
        this.btnRatio169 = btnRatio169;
        this.btnRatio34 = btnRatio34;
        this.btnRatio43 = btnRatio43;
        this.btnRatio916 = btnRatio916;
        this.btnRatioExpandReduce = btnRatioExpandReduce;
        this.btnRatioOriginal = btnRatioOriginal;
        this.btnRedo = btnRedo;
        this.btnRotate = btnRotate;
        this.btnSpeedPlayback = btnSpeedPlayback;
        this.btnTimelineExpand = btnTimelineExpand;
        this.btnTransition = btnTransition;
        this.btnUndo = btnUndo;
        this.btnVolumeControl = btnVolumeControl;
        this.layoutDecoTrack = layoutDecoTrack;
        this.layoutEditorGuideView = layoutEditorGuideView;
        this.layoutFunctionAddSticker = layoutFunctionAddSticker;
        this.layoutFunctionAddtext = layoutFunctionAddtext;
        this.layoutFunctionAspectRatio = layoutFunctionAspectRatio;
        this.layoutFunctionFilter = layoutFunctionFilter;
        this.layoutFunctionPiptrack2 = layoutFunctionPiptrack2;
        this.layoutFunctionSoundtrack = layoutFunctionSoundtrack;
        this.layoutFunctionSpeed = layoutFunctionSpeed;
        this.layoutFunctionSubmenu = layoutFunctionSubmenu;
        this.layoutFunctionSubmenuDeco = layoutFunctionSubmenuDeco;
        this.layoutFunctionSwap = layoutFunctionSwap;
        this.layoutFunctionTransition = layoutFunctionTransition;
        this.layoutFunctionVideotrack = layoutFunctionVideotrack;
        this.layoutFunctionVolume = layoutFunctionVolume;
        this.layoutFunctions = layoutFunctions;
        this.layoutMovieWrapper = layoutMovieWrapper;
        this.layoutPipTrack = layoutPipTrack;
        this.layoutSoundTrack = layoutSoundTrack;
        this.layoutSticker = layoutSticker;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.txtCurrent = txtCurrent;
        this.txtDuration = txtDuration;
        this.viewGroup = viewGroup;
        this.viewTime = viewTime;
        this.viewTimeline = viewTimeline;
        this.viewTimelineScrollview = viewTimelineScrollview;
    }

    /**
     * Returns the stored root unchanged. This is the FrameLayout whose view tree the activity
     * displays.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent and no attaching. Per LayoutInflater, a null parent
     * means the root element's layout_ attributes get no LayoutParams from a parent, so the caller
     * must size the root when adding it.
     */
    @NonNull
    public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it in one step. parent may be null only when attachToParent is
     * false.
     */
    @NonNull
    public static ActivityEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater, even when attaching is requested. A non-null parent
        // is used here only to build LayoutParams for the root, and attaching is done by hand on
        // the next lines.
        View root = inflater.inflate(R.layout.activity_editor, parent, false);
        // With attachToParent true and a null parent, addView throws NullPointerException. That
        // precondition is not checked beforehand.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both overloads end here, so the missing-view check in bind also applies to freshly
        // inflated layouts.
        return bind(root);
    }

    /**
     * Resolves every required view from an already inflated tree. Lookups go through
     * ViewBindings.findChildViewById, which searches beneath rootView by id. rootView must be a
     * FrameLayout, or the casts near the end throw ClassCastException.
     */
    @NonNull
    public static ActivityEditorBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup currently being tried. After a break it still names the view
        // that was not found, and the error message is built from it.
        int id;
        // Labeled block: every failed lookup breaks out to the code after the block. Falling out
        // of it therefore always means a missing view, and the only normal exit is the return
        // inside.
        missingId: {
            // Lookups run in field order and stop at the first null. If both btn_add_pip and
            // btn_copy are absent, only btn_add_pip is reported, because the check for btn_add_pip
            // comes first.
            id = R.id.btn_add_pip;
            Button btnAddPip = ViewBindings.findChildViewById(rootView, id);
            if (btnAddPip == null) {
                break missingId;
            }

            id = R.id.btn_add_sound;
            Button btnAddSound = ViewBindings.findChildViewById(rootView, id);
            if (btnAddSound == null) {
                break missingId;
            }

            id = R.id.btn_add_sticker;
            Button btnAddSticker = ViewBindings.findChildViewById(rootView, id);
            if (btnAddSticker == null) {
                break missingId;
            }

            id = R.id.btn_add_text;
            Button btnAddText = ViewBindings.findChildViewById(rootView, id);
            if (btnAddText == null) {
                break missingId;
            }

            // First ImageButton lookup. The generic result is cast to ImageButton at this
            // assignment, so a plain Button under this id throws ClassCastException here rather
            // than breaking out of the block.
            id = R.id.btn_add_track;
            ImageButton btnAddTrack = ViewBindings.findChildViewById(rootView, id);
            if (btnAddTrack == null) {
                break missingId;
            }

            id = R.id.btn_aspect_ratio;
            Button btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
            if (btnAspectRatio == null) {
                break missingId;
            }

            id = R.id.btn_copy;
            Button btnCopy = ViewBindings.findChildViewById(rootView, id);
            if (btnCopy == null) {
                break missingId;
            }

            id = R.id.btn_cutter;
            Button btnCutter = ViewBindings.findChildViewById(rootView, id);
            if (btnCutter == null) {
                break missingId;
            }

            id = R.id.btn_done;
            Button btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            id = R.id.btn_filters;
            Button btnFilters = ViewBindings.findChildViewById(rootView, id);
            if (btnFilters == null) {
                break missingId;
            }

            id = R.id.btn_flip;
            Button btnFlip = ViewBindings.findChildViewById(rootView, id);
            if (btnFlip == null) {
                break missingId;
            }

            id = R.id.btn_goto_first;
            ImageButton btnGotoFirst = ViewBindings.findChildViewById(rootView, id);
            if (btnGotoFirst == null) {
                break missingId;
            }

            id = R.id.btn_play_pause;
            ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayPause == null) {
                break missingId;
            }

            // Ids for the ratio buttons keep underscores between the numbers, such as
            // btn_ratio_1_1, while the local and field names drop them.
            id = R.id.btn_ratio_1_1;
            Button btnRatio11 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio11 == null) {
                break missingId;
            }

            id = R.id.btn_ratio_16_9;
            Button btnRatio169 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio169 == null) {
                break missingId;
            }

            id = R.id.btn_ratio_3_4;
            Button btnRatio34 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio34 == null) {
                break missingId;
            }

            id = R.id.btn_ratio_4_3;
            Button btnRatio43 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio43 == null) {
                break missingId;
            }

            id = R.id.btn_ratio_9_16;
            Button btnRatio916 = ViewBindings.findChildViewById(rootView, id);
            if (btnRatio916 == null) {
                break missingId;
            }

            id = R.id.btn_ratio_expand_reduce;
            ImageButton btnRatioExpandReduce = ViewBindings.findChildViewById(rootView, id);
            if (btnRatioExpandReduce == null) {
                break missingId;
            }

            id = R.id.btn_ratio_original;
            Button btnRatioOriginal = ViewBindings.findChildViewById(rootView, id);
            if (btnRatioOriginal == null) {
                break missingId;
            }

            id = R.id.btn_redo;
            ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
            if (btnRedo == null) {
                break missingId;
            }

            id = R.id.btn_rotate;
            Button btnRotate = ViewBindings.findChildViewById(rootView, id);
            if (btnRotate == null) {
                break missingId;
            }

            id = R.id.btn_speed_playback;
            Button btnSpeedPlayback = ViewBindings.findChildViewById(rootView, id);
            if (btnSpeedPlayback == null) {
                break missingId;
            }

            id = R.id.btn_timeline_expand;
            ImageButton btnTimelineExpand = ViewBindings.findChildViewById(rootView, id);
            if (btnTimelineExpand == null) {
                break missingId;
            }

            id = R.id.btn_transition;
            Button btnTransition = ViewBindings.findChildViewById(rootView, id);
            if (btnTransition == null) {
                break missingId;
            }

            id = R.id.btn_undo;
            ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
            if (btnUndo == null) {
                break missingId;
            }

            id = R.id.btn_volume_control;
            Button btnVolumeControl = ViewBindings.findChildViewById(rootView, id);
            if (btnVolumeControl == null) {
                break missingId;
            }

            // Start of the lookups for the app's own view classes. The same cast-at-assignment
            // rule applies to each one: a view of the wrong class throws ClassCastException, and
            // only an absent id leads to the missing-view exception.
            id = R.id.layout_deco_track;
            DecoTrackLayout layoutDecoTrack = ViewBindings.findChildViewById(rootView, id);
            if (layoutDecoTrack == null) {
                break missingId;
            }

            id = R.id.layout_editor_guide_view;
            EditorGuideView layoutEditorGuideView = ViewBindings.findChildViewById(rootView, id);
            if (layoutEditorGuideView == null) {
                break missingId;
            }

            id = R.id.layout_function_add_sticker;
            FunctionAddStickerLayout layoutFunctionAddSticker = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionAddSticker == null) {
                break missingId;
            }

            id = R.id.layout_function_addtext;
            FunctionAddTextLayout2 layoutFunctionAddtext = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionAddtext == null) {
                break missingId;
            }

            id = R.id.layout_function_aspect_ratio;
            FunctionAspectRatioLayout layoutFunctionAspectRatio = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionAspectRatio == null) {
                break missingId;
            }

            id = R.id.layout_function_filter;
            FunctionFilterLayout layoutFunctionFilter = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionFilter == null) {
                break missingId;
            }

            // The id ends in 2, matching the field layoutFunctionPiptrack2, while the type name
            // FunctionPIPEditorLayout2 also ends in 2.
            id = R.id.layout_function_piptrack2;
            FunctionPIPEditorLayout2 layoutFunctionPiptrack2 = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionPiptrack2 == null) {
                break missingId;
            }

            id = R.id.layout_function_soundtrack;
            FunctionSoundEditorLayout2 layoutFunctionSoundtrack = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionSoundtrack == null) {
                break missingId;
            }

            id = R.id.layout_function_speed;
            FunctionSpeedLayout layoutFunctionSpeed = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionSpeed == null) {
                break missingId;
            }

            id = R.id.layout_function_submenu;
            FunctionSubMenuLayout layoutFunctionSubmenu = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionSubmenu == null) {
                break missingId;
            }

            id = R.id.layout_function_submenu_deco;
            FunctionSubDecoMenuLayout layoutFunctionSubmenuDeco = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionSubmenuDeco == null) {
                break missingId;
            }

            id = R.id.layout_function_swap;
            FunctionSwapLayout layoutFunctionSwap = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionSwap == null) {
                break missingId;
            }

            id = R.id.layout_function_transition;
            FunctionTransitionLayout layoutFunctionTransition = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionTransition == null) {
                break missingId;
            }

            id = R.id.layout_function_videotrack;
            FunctionVideoEditorLayout layoutFunctionVideotrack = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionVideotrack == null) {
                break missingId;
            }

            id = R.id.layout_function_volume;
            FunctionVolumeLayout layoutFunctionVolume = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionVolume == null) {
                break missingId;
            }

            id = R.id.layout_functions;
            LinearLayout layoutFunctions = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctions == null) {
                break missingId;
            }

            id = R.id.layout_movie_wrapper;
            AspectFrameLayout layoutMovieWrapper = ViewBindings.findChildViewById(rootView, id);
            if (layoutMovieWrapper == null) {
                break missingId;
            }

            id = R.id.layout_pip_track;
            PIPTrackLayout layoutPipTrack = ViewBindings.findChildViewById(rootView, id);
            if (layoutPipTrack == null) {
                break missingId;
            }

            id = R.id.layout_sound_track;
            SoundTrackLayout layoutSoundTrack = ViewBindings.findChildViewById(rootView, id);
            if (layoutSoundTrack == null) {
                break missingId;
            }

            id = R.id.layout_sticker;
            StickerView layoutSticker = ViewBindings.findChildViewById(rootView, id);
            if (layoutSticker == null) {
                break missingId;
            }

            // The id is camelCase here, unlike every other lookup, so it must match
            // R.id.recyclerView exactly.
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.txt_current;
            TextView txtCurrent = ViewBindings.findChildViewById(rootView, id);
            if (txtCurrent == null) {
                break missingId;
            }

            id = R.id.txt_duration;
            TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
            if (txtDuration == null) {
                break missingId;
            }

            // No lookup and no null check: the root itself becomes viewGroup. The cast throws
            // ClassCastException at once if rootView is not a FrameLayout. id is not reassigned,
            // but the next line overwrites it before any further break.
            FrameLayout viewGroup = (FrameLayout) rootView;

            // The three lookups after viewGroup resume the usual pattern, with id updated before
            // each search.
            id = R.id.view_time;
            LinearLayout viewTime = ViewBindings.findChildViewById(rootView, id);
            if (viewTime == null) {
                break missingId;
            }

            id = R.id.view_timeline;
            LinearLayout viewTimeline = ViewBindings.findChildViewById(rootView, id);
            if (viewTimeline == null) {
                break missingId;
            }

            id = R.id.view_timeline_scrollview;
            MaxHeightScrollView viewTimelineScrollview = ViewBindings.findChildViewById(rootView, id);
            if (viewTimelineScrollview == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null. The argument order must match the
            // constructor parameters one for one. The root is cast again here, the same cast as
            // for viewGroup, so rootView and viewGroup end up as the same object.
            return new ActivityEditorBinding((FrameLayout) rootView, btnAddPip, btnAddSound,
                    btnAddSticker, btnAddText, btnAddTrack, btnAspectRatio, btnCopy, btnCutter,
                    btnDone, btnFilters, btnFlip, btnGotoFirst, btnPlayPause, btnRatio11,
                    btnRatio169, btnRatio34, btnRatio43, btnRatio916, btnRatioExpandReduce,
                    btnRatioOriginal, btnRedo, btnRotate, btnSpeedPlayback, btnTimelineExpand,
                    btnTransition, btnUndo, btnVolumeControl, layoutDecoTrack, layoutEditorGuideView,
                    layoutFunctionAddSticker, layoutFunctionAddtext, layoutFunctionAspectRatio,
                    layoutFunctionFilter, layoutFunctionPiptrack2, layoutFunctionSoundtrack,
                    layoutFunctionSpeed, layoutFunctionSubmenu, layoutFunctionSubmenuDeco,
                    layoutFunctionSwap, layoutFunctionTransition, layoutFunctionVideotrack,
                    layoutFunctionVolume, layoutFunctions, layoutMovieWrapper, layoutPipTrack,
                    layoutSoundTrack, layoutSticker, recyclerView, toolbar, txtCurrent, txtDuration,
                    viewGroup, viewTime, viewTimeline, viewTimelineScrollview);
        }
        // Runs only after a break. The numeric id is turned into its full resource name, which
        // Android gives in the form package:type/entry. For example, a missing btn_copy yields a
        // name ending in id/btn_copy.
        String missingId = rootView.getResources().getResourceName(id);
        // Fails loudly instead of returning null, so a layout that lacks a required view shows up
        // as an exception at bind time. Callers never receive a binding with an unset field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
