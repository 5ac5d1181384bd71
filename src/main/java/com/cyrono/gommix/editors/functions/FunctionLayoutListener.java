package com.cyrono.gommix.editors.functions;

import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;

/**
 * Callbacks from the editing panels to their host, plus the ids of the panels that report through
 * onFunctionFinish.
 */
public interface FunctionLayoutListener {

    /**
     * Ids are grouped by range: 1 to 15 for main-track panels, 100s for PIP, 200s for tracks, 300s
     * for background and stickers. They must stay distinct because fromFunction is the only thing
     * naming the sender.
     */
    int FUNCTION_CUTTER = 1;
    int FUNCTION_ADD_SOUND = 2;
    int FUNCTION_EDIT_SOUND = 3;
    int FUNCTION_COPY_SOUND = 4;
    int FUNCTION_VOLUME_CONTROL = 5;
    int FUNCTION_FILTERS = 6;
    int FUNCTION_SPEED = 7;
    int FUNCTION_ROTATE = 8;
    int FUNCTION_FLIP = 9;
    int FUNCTION_ADD_TEXT = 10;
    int FUNCTION_EDIT_TEXT = 11;
    int FUNCTION_REMOVE_TEXT = 12;
    int FUNCTION_SWAP_LAYOUT = 13;
    int FUNCTION_TRANSITION = 14;
    int FUNCTION_ASPECT_RATIO = 15;

    int FUNCTION_CUTTER_PIP = 100;
    int FUNCTION_ADD_PIP = 101;
    int FUNCTION_REMOVE_PIP = 102;
    int FUNCTION_EDIT_PIP = 103; //자르기, 이동
    int FUNCTION_SWAP_LAYOUT_PIP = 104; //레이아웃 순서 변경
    int FUNCTION_VOLUME_CONTROL_PIP = 105;
    int FUNCTION_COPY_PIP = 106;

    int FUNCTION_BACKGROUND = 300;
    int FUNCTION_ADD_STICKER = 301;
    int FUNCTION_EDIT_STICKER = 302;
    int FUNCTION_REMOVE_STICKER = 303;
    int FUNCTION_COPY_STICKER = 304;

    int FUNCTION_ADD_TRACK = 200;
    int FUNCTION_COPY_TRACK = 201;
    int FUNCTION_REMOVE_TRACK = 202;
    int FUNCTION_SWAP_TRACK = 203;


    /**
     * fromFunction is one of the FUNCTION_ ids above; function carries what the user chose when
     * leaving the panel.
     */
    void onFunctionFinish(final int fromFunction, final FunctionConfirm function);
    /**
     * 트랙 변경
     */
    void onFunctionSelectedTrack(final int index);

    void onFunctionRemoveTrack(final int currentIndex, final int removeIndex);
    /**
     * 트랙 아이템 위치 변경
     * */
    void onFunctionSwapTrack(final int trackIndex, final int fromPosition, final int toPosition);

    /**
     * 트랙 시간 변경
     * @param trackIndex track index
     * @param startOffset track start offset time
     * @param playStart strat play time
     * @param playEnd end play time
     * @param currentDuration current track played duration
     * @param fromUser from user
     * @param isFinal change time done
     */
    void onFunctionVideoTrackPlayTime(final int trackIndex, final int startOffset, final int playStart, final int playEnd, final int currentDuration, final boolean fromUser, final boolean isFinal, final boolean updateTime);
    /**
     * Variant without a start offset or duration for callers that edit a single track.
     */
    void onFunctionVideoTrackPlayTime(final int trackIndex, final int playStart, final int playEnd, final boolean fromUser, final boolean isFinal);
    /**
     * 비디오 볼륨 컨트롤
     * @param volume video volume
     * */
    void onFunctionVideoVolumeChange(final float volume);
    /**
     * PIP 볼륨 컨트롤
     * @param volume pip last track volume
     * */
    void onFunctionPIPVolumeChange(final float volume);

    /**
     * PIP 트랙 선택
     * */
    void onFunctionSelectedPIPTrack(final int index);

    void onFunctionRemovePIPTrack(final TrackItem removedItem, final boolean isEmpty);

    /**
     * temporary is true for each step while a drag is still moving and false once the item is
     * dropped.
     */
    void onFunctionSwapPIPTrack(final int trackIndex, final int fromPosition, final int toPosition, final boolean temporary);

    /**
     * PIP 트랙 시간 변경
     * @param startOffset track start offset time
     * @param playStart strat play time
     * @param playEnd end play time
     * @param fromUser from user
     * @param isFinal change time done
     */
    void onFunctionPIPTrackPlayTime(final int startOffset, final int playStart, final int playEnd, final boolean fromUser, final boolean isFinal);

    /**
     * 시간 변경시 시간 표시 용
     * @param time seekTime
     */
    void onFunctionSeek(final int time);

    // sound item
    void onFunctionSoundTrackPlayTime(final SoundItem soundItem, final int playStart, final int playEnd);
    void onFunctionSoundVolumeChange(final SoundItem soundItem, final float volume);

    //text
    void onFunctionTextAdd();
    void onFunctionTextChanged(final TextItem item);

    //프레임 레이아웃 테두리
    void onFunctionBackGroundColor(final int frameColor);

    /**
     * @param trackIndex            track index
     * @param isFirstTransition     is first transition
     * @param hasTransition         has transition
     * @param isCancel              is cancel
     */
    void onFunctionTransitionChanged(final int trackIndex, final boolean isFirstTransition, final boolean hasTransition, final boolean isCancel);

    void onFunctionAspectRatioChange(final int aspectRatio, final int scaleType);
    void onFunctionVideoSpeedChange(final float value);
    void onFunctionFilterChange(final int position);

    /**
     * Result of closing a panel; delete and index are set only by panels that can remove an item.
     */
    class FunctionConfirm {

        /**
         * All flags false and index 0, the same as a fresh instance.
         */
        public static FunctionConfirm cancel() {
            return new FunctionConfirm();
        }

        public boolean save;
        public boolean saveAll;
        public boolean delete;
        public int index;
    }
}
