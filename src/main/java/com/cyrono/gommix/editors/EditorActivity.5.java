package com.cyrono.gommix.editors;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionAspectRatioLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSpeedLayout;
import com.cyrono.gommix.editors.functions.FunctionSubDecoMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.FunctionTransitionLayout;
import com.cyrono.gommix.editors.functions.FunctionVideoEditorLayout;
import com.cyrono.gommix.editors.functions.FunctionVolumeLayout;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.sounds.SoundListFragment;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;

/**
 * Editor screen: shows one function panel at a time over the player and records each track edit as
 * an undo/redo history entry.
 */
public class EditorActivity extends BaseActivity implements
        Player.Listener, View.OnClickListener, FunctionLayoutListener, OnExternalSoundFileSelected, EncodingOptionsDialog.OnEncodingOptionsListener, TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {

    private View mLayoutFunctions;
    private View mViewTime;
    private ImageButton mBtnGoToFirst, mBtnPlayPause;
    private ImageButton mBtnUndo, mBtnRedo;

    private EPlayerView mEPlayerView;
    private GExoPlayer mGExoPlayer;
    private FunctionSubDecoMenuLayout mFunctionSubDecoMenuLayout;
    private FunctionSpeedLayout mFunctionSpeedLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionAddStickerLayout mFunctionAddStickerLayout;
    private FunctionTransitionLayout mFunctionTransitionLayout;
    private FunctionSwapLayout mFunctionSwapLayout;
    private FunctionAspectRatioLayout mFunctionAspectRatioLayout;
    private TrackLayouts mTrackLayouts;
    private StickerView mStickerView;

    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    private int mCurrentTrackIndex = 0;

    private Toaster mToaster = new Toaster();

    public void rotate() {
        // The before state is taken from mTrackItems ahead of changeRotate(), and the after state
        // once the change and preview are applied, so the entry spans exactly this one edit.
        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(8, mCurrentTrackIndex)
                .beforeTrackItemList(mTrackItems);

        TrackItem item = mTrackItems.get(mCurrentTrackIndex);
        item.changeRotate();

        mEPlayerView.setRotate(item.rotate, item.hflip);
        // Only rotation refreshes the preview size; flip() leaves it as it was.
        updatePreviewSize();
        saveDraft(500);

        builder.afterTrackItemList(mTrackItems);

        addHistory(builder.build());
        // Undo and redo stay hidden while the swap panel is open.
        if(mFunctionSwapLayout.getVisibility()!=View.VISIBLE){
            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
        }

        SplunkClient.getInstance().sendEditVideoRotate(getApplicationContext());
    }

    public void flip() {
        // As in rotate(), the before state is taken ahead of the flip and the after state after
        // it.
        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(9, mCurrentTrackIndex)
                .beforeTrackItemList(mTrackItems);

        TrackItem item = mTrackItems.get(mCurrentTrackIndex);
        item.changeFlipHorizontal();

        mEPlayerView.setRotate(item.rotate, item.hflip);
        saveDraft(500);


        builder.afterTrackItemList(mTrackItems);

        addHistory(builder.build());
        if(mFunctionSwapLayout.getVisibility()!=View.VISIBLE){
            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
        }
        SplunkClient.getInstance().sendEditVideoFlip(getApplicationContext());
    }

    public void setTransition(TrackItem trackItem) {
        mEPlayerView.setTransitionType(trackItem.getTransitionFirst(), trackItem.getTransitionLast(), trackItem.getTransitionDelay(), trackItem.getCurrentDuration(), trackItem.getPlayStartTime());
    }

    public void setTransitionEnabled(boolean enabled) {
        mEPlayerView.setTransitionEnabled(enabled);
    }

    /**
     * Hides the main menu, every function panel and undo/redo, then shows what the chosen function
     * needs. Most branches index mTrackItems with mCurrentTrackIndex, so that index must be valid.
     */
    private void showFunctionLayout(int function) {
        mLayoutFunctions.setVisibility(View.GONE);
        // Functions that keep the main menu only close the sub menu level
        if (function == 1 || function == 6 ||
            function == 5 || function == 7 ||
            function == 8 || function == 9 ||
            function == 14) {
            hideSubMenus(1, false);
        } else if (function != 11) {
            hideSubMenus(0, false);
            hideSubMenus(1, false);
        }
        mFunctionSpeedLayout.setVisibility(View.GONE);
        mFunctionVolumeLayout.setVisibility(View.GONE);
        mFunctionFilterLayout.setVisibility(View.GONE);
        mFunctionSoundEditorLayout.setVisibility(View.GONE);
        mFunctionVideoEditorLayout.setVisibility(View.GONE);
        mFunctionPIPEditorLayout2.setVisibility(View.GONE);
        mFunctionAddTextLayout.setVisibility(View.GONE);
        mFunctionAddStickerLayout.setVisibility(View.GONE);
        mFunctionTransitionLayout.setVisibility(View.GONE);
        mFunctionSwapLayout.setVisibility(View.GONE);
        mFunctionAspectRatioLayout.setVisibility(View.GONE);
        mViewTime.setVisibility(View.VISIBLE);
        mBtnGoToFirst.setVisibility(View.VISIBLE);
        mBtnPlayPause.setVisibility(View.VISIBLE);
        mBtnUndo.setVisibility(View.GONE);
        mBtnRedo.setVisibility(View.GONE);

        // Both PIP modes save the PIP items and start the PIP preview with transitions off. Only
        // 103 also opens the PIP editor, mutes playback audio and enters sticker editing.
        if (function == 104) {
            mTrackLayouts.saveBeforePIPItems();

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);
            initPIPPreviewMode();
            startPIPPreviewMode();
            setTransitionEnabled(false);
        } else  if (function == 103) {
            mTrackLayouts.saveBeforePIPItems();
            mFunctionPIPEditorLayout2.setVisibility(View.VISIBLE);
            mGExoPlayer.setAudioEnabled(false);
            initPIPPreviewMode();
            startPIPPreviewMode();
            setTransitionEnabled(false);
            editSticker(true);
        } else if (function == 3) {
            mViewTime.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);
            mTrackLayouts.saveBeforeSoundItems();
            mFunctionSoundEditorLayout.setVisibility(View.VISIBLE);
            // Precondition: the sub deco menu's item must be a SoundItem, or this cast throws
            // ClassCastException.
            mFunctionSoundEditorLayout.setSoundTrackItem((SoundItem) mFunctionSubDecoMenuLayout.getItem());
            pause();
            getSupportActionBar().hide();
            mGExoPlayer.setVolume(0);
        } else if (function == 7) {
            mFunctionSpeedLayout.setBeforeTrackItems(mTrackItems);
            mFunctionSpeedLayout.setVisibility(View.VISIBLE);

            float speed = mTrackItems.get(mCurrentTrackIndex).speed;
            // Video and image items are set through separate speed setters.
            if (mTrackItems.get(mCurrentTrackIndex).isVideo) {
                mFunctionSpeedLayout.setVideoSpeed(speed);
            } else {
                mFunctionSpeedLayout.setImageSpeed(speed);
            }

            mGExoPlayer.setAudioEnabled(false);
            initPreviewMode();
            startPreviewMode();

            mViewTime.setVisibility(View.VISIBLE);
        } else if (function == 5) {

            // Without audio the volume panel is never opened: the main menu, undo and redo come
            // back and the no-audio dialog is shown instead.
            if(mTrackItems.get(mCurrentTrackIndex).hasAudio) {
                mFunctionVolumeLayout.setVisibility(View.VISIBLE);
                mFunctionVolumeLayout.setBeforeTrackItems(mTrackItems);
                mFunctionVolumeLayout.setVolume(mTrackItems.get(mCurrentTrackIndex).volume);
                mGExoPlayer.setAudioEnabled(false);
                initPreviewMode();
                startPreviewMode();

                mViewTime.setVisibility(View.VISIBLE);
                updateTotalPlayTimeInEditorMode();
            } else {
                showNoAudioDialog();
                mLayoutFunctions.setVisibility(View.VISIBLE);

                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);
            }


        } else if (function == 8) {
            // Rotate and flip open no panel. They restore the main menu, apply at once and return
            // before lockSticker(), so stickers stay unlocked.
            mLayoutFunctions.setVisibility(View.VISIBLE);
            rotate();
            return;
        } else if (function == 9) {
            mLayoutFunctions.setVisibility(View.VISIBLE);
            flip();
            return;
        } else if (function == 6) {
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            mFunctionFilterLayout.setFilter(item.path, item.filter);
            mFunctionFilterLayout.setVisibility(View.VISIBLE);
            mFunctionFilterLayout.setBeforeTrackItems(mTrackItems);

            mStickerView.hide();

            initPreviewMode();
            startPreviewMode();

            setTransitionEnabled(false);

            mViewTime.setVisibility(View.VISIBLE);
            updateTotalPlayTimeInEditorMode();
        } else if (function == 2) {
            pause();
            showSoundListFragment();
            // Sound picking runs in a fragment, so the main menu stays up and the method returns
            // before lockSticker().
            mLayoutFunctions.setVisibility(View.VISIBLE);

            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
            return;
        } else if (function == 1) {
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            // Items whose maximum duration is below 1000 are refused with the minimum-length
            // message, and the cutter panel is not opened.
            if (item.getMaxDuration() >= 1000) {
                mFunctionVideoEditorLayout.setBeforeTrackItems(mTrackItems);
                mFunctionVideoEditorLayout.setTrackItem(mCurrentTrackIndex, item, mTrackItems.size());
                mFunctionVideoEditorLayout.setVisibility(View.VISIBLE);
                mStickerView.hide();

                mGExoPlayer.setAudioEnabled(false);
                initPreviewMode();
                startPreviewMode();

                setTransitionEnabled(false);
            } else {
                mToaster.showToast(getApplicationContext(), R.string.error_video_cutter_minimum);
                mLayoutFunctions.setVisibility(View.VISIBLE);
            }

        } else if (function == 10 || function == 11) {
            if (function == 10) {
                int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
                // A negative index means no deco track can take an item at the current position;
                // the user is told, and the main menu and undo/redo are restored.
                int trackIndex = mTrackLayouts.findAddDecoTrackIndex(currentVideoPosition);
                LOG.i("EditorActivity", "FUNCTION_ADD_TEXT trackIndex:" + trackIndex + " size:" + mTrackLayouts.getDecoItems().size());
                if (trackIndex >= 0) {
                    pause();
                    getSupportActionBar().hide();
                    mViewTime.setVisibility(View.GONE);

                    mBtnGoToFirst.setVisibility(View.GONE);
                    mBtnPlayPause.setVisibility(View.GONE);
                    mBtnUndo.setVisibility(View.GONE);
                    mBtnRedo.setVisibility(View.GONE);

                    mFunctionAddTextLayout.setVisibility(View.VISIBLE);
                    // The new text starts at the current playback position and lasts 4000, on the
                    // track just found.
                    TextItem item = new TextItem(trackIndex);
                    item.setPlayOffset(currentVideoPosition);
                    item.setPlayDuration(4000);
                    mFunctionAddTextLayout.addTextItem(item);
                    updateCurrentPlayTime(currentVideoPosition);
                    editSticker(true);
                } else {
                    mToaster.showToast(getApplicationContext(), R.string.error_add_text_current_position);
                    mLayoutFunctions.setVisibility(View.VISIBLE);

                    mBtnUndo.setVisibility(View.VISIBLE);
                    mBtnRedo.setVisibility(View.VISIBLE);
                }
            } else {
                pause();
                getSupportActionBar().hide();
                mViewTime.setVisibility(View.GONE);

                mBtnGoToFirst.setVisibility(View.GONE);
                mBtnPlayPause.setVisibility(View.GONE);
                mBtnUndo.setVisibility(View.GONE);
                mBtnRedo.setVisibility(View.GONE);

                mFunctionAddTextLayout.setVisibility(View.VISIBLE);

                // Only a selected TextSticker opens in edit mode; with any other sticker, or none,
                // the panel opens with no item to edit.
                Sticker handlingSticker = mStickerView.getCurrentSticker();
                if (handlingSticker instanceof TextSticker) {
                    TextSticker sticker = (TextSticker) handlingSticker;
                    TextItem textItem = sticker.getTextItem();

                    Matrix matrix = sticker.getMatrix();
                    float[] matrixValue = textItem.getMatrixValue();
                    // getValues() writes the sticker's current matrix into the array returned by
                    // getMatrixValue(), so the text item carries the on-screen transform into the
                    // editor.
                    matrix.getValues(matrixValue);
                    mFunctionAddTextLayout.setEditTextItem(textItem);
                }



                // The height is autoboxed, so the tag holds an Integer.
                mStickerView.setTag(mStickerView.getHeight());
                LOG.e("EditorActivity", "transformSticker edit Start:"
                        + mStickerView.getHeight());

                editSticker(true);
            }
            return;
        } else if (function == 301) {
            pause();
            int total = getTotalVideoPlayTime();
            int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
            int trackIndex = mTrackLayouts.findAddDecoTrackIndex(currentVideoPosition);
            LOG.i("EditorActivity", "FUNCTION_ADD_STICKER showFunctionLayout trackIndex:" + trackIndex + " currentVideoPosition:" + currentVideoPosition + "/" + total);
            if (trackIndex >= 0) {
                // Any sticker still being handled is removed before the sticker panel opens.
                mStickerView.removeHandlingSticker();

                getSupportActionBar().hide();
                mViewTime.setVisibility(View.GONE);

                mBtnGoToFirst.setVisibility(View.GONE);
                mBtnPlayPause.setVisibility(View.GONE);
                mBtnUndo.setVisibility(View.GONE);
                mBtnRedo.setVisibility(View.GONE);

                mFunctionAddStickerLayout.setVisibility(View.VISIBLE);

                updateCurrentPlayTime(currentVideoPosition);
                editSticker(true);

                // The panel receives the deco track items after sticker editing is enabled.
                mFunctionAddStickerLayout.setStickerTrackItems(mTrackLayouts.getDecoTrackItems());
            } else {
                mToaster.showToast(getApplicationContext(), R.string.error_add_sticker_current_position);
                mLayoutFunctions.setVisibility(View.VISIBLE);

                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);
            }
            // Both sticker outcomes return here and skip the lockSticker() call at the end.
            return;
        } else if (function == 13) {
            mFunctionSwapLayout.setBeforeTrackItems(mTrackItems);
            mFunctionSwapLayout.setTrackItems(mTrackItems, mCurrentTrackIndex);
            mFunctionSwapLayout.setVisibility(View.VISIBLE);

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);

            initPreviewMode();
            startPreviewMode();
            setTransitionEnabled(false);

            mStickerView.hide();
        } else if (function == 14) {
            mFunctionTransitionLayout.setBeforeTrackItems(mTrackItems);
            mFunctionTransitionLayout.setTrackItems(mTrackItems, mCurrentTrackIndex);

            // Unlike the other preview panels, transitions start the preview without
            // startPreviewMode(), stop looping and turn transitions on rather than off.
            initPreviewMode();

            getSupportActionBar().hide();
            mViewTime.setVisibility(View.GONE);

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);

            mFunctionTransitionLayout.setVisibility(View.VISIBLE);
            mGExoPlayer.setLoop(false);
            setTransitionEnabled(true);
        } else if (function == 15) {
            mFunctionAspectRatioLayout.setBeforeTrackItems(mTrackItems);
            // Aspect ratio and scale type are read from the first item only, so this branch needs
            // at least one track item.
            mFunctionAspectRatioLayout.setAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

            getSupportActionBar().hide();
            mViewTime.setVisibility(View.GONE);
            mFunctionAspectRatioLayout.setVisibility(View.VISIBLE);
            initPreviewMode();
            startPreviewMode();
        } else {
            // Any other function code just brings the main menu back.
            mLayoutFunctions.setVisibility(View.VISIBLE);
        }
        // Reached only by branches that open a panel and do not return early.
        lockSticker(true, true);
    }

    private void showSoundListFragment() {
        pause();

        // An existing fragment with this tag is reused instead of creating a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST");
        if (fragment == null) {
            fragment = new SoundListFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
                R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.replace(R.id.view_group, fragment, "FRAGMENT_SOUND_LIST");
        // Added to the back stack so Back removes the sound list.
        transaction.addToBackStack(null);
        // Commits even after the activity state is saved; the transaction can then be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void showEncodingOptionsFragment() {
        pause();

        EncodingOptionsDialog dialog = (EncodingOptionsDialog)
                getSupportFragmentManager().findFragmentByTag("FRAGMENT_ENCODING_OPTIONS");
        if (dialog == null) dialog = new EncodingOptionsDialog();
        // Track items are handed over on every call, including to a reused dialog, so it always
        // sees the current list.
        dialog.setTrackItems(mTrackItems);
        // The dialog is only shown when it is not already added, so repeated calls do not stack
        // copies.
        if (!dialog.isAdded() && !dialog.isVisible()) {
            dialog.show(getSupportFragmentManager(), "FRAGMENT_ENCODING_OPTIONS");
        }
    }

}
