/*
 * Callback interface an encoding job uses to report progress, normal end, cancellation and errors.
 */
package net.synemex.videoeditor;

public interface OnEditingListener {
    public void progress(float progress,long lastWrittenTimeUs);
    public void onEncodingEnd(int type);
    public void onEncodingCancel();
    public void onEncodingError(Exception e);
}
