/*
 * Holds one saved draft of the timeline: a title, lists of track, sound, text, picture-in-picture
 * and sticker items, and whether the timeline is expanded. The no-argument constructor starts
 * every list empty with expandTimeline true, while the other constructor stores the given lists as
 * passed, null included.
 */
package com.cyrono.gommix.editors.timeline;

import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import java.util.ArrayList;

public class DraftSaveItem {
  public String title;
  public ArrayList<TrackItem> trackItems;
  public ArrayList<SoundItem> soundItems;
  public ArrayList<TextItem> textItems;
  public ArrayList<TrackItem> pipItems;
  public ArrayList<StickerItem> stickerItems;
  public boolean expandTimeline = true;
  public DraftSaveItem() {
    trackItems = new ArrayList<>();
    soundItems = new ArrayList<>();
    textItems = new ArrayList<>();
    pipItems = new ArrayList<>();
    stickerItems = new ArrayList<>();
  }

  public DraftSaveItem(String title,
                       ArrayList<TrackItem> trackItems,
                       ArrayList<SoundItem> soundItems,
                       ArrayList<TextItem> textItems,
                       ArrayList<TrackItem> pipItems,
                       ArrayList<StickerItem> stickerItems,
                       boolean expandTimeline) {
    this.title = title;
    this.trackItems = trackItems;
    this.soundItems = soundItems;
    this.textItems = textItems;
    this.pipItems = pipItems;
    this.stickerItems = stickerItems;
    this.expandTimeline = expandTimeline;
  }


  /**
   * Only trackItems decides emptiness, so a draft with sounds or text but no tracks still counts
   * as empty, as does a null track list.
   */
  public boolean isEmpty() {
    return trackItems == null || trackItems.isEmpty();
  }
}
