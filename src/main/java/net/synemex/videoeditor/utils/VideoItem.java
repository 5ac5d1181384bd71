/*
 * Bundles one clip's size, video and action rotations, speed, volume and mirror flag, each copied
 * unchanged from the constructor.
 */
package net.synemex.videoeditor.utils;

public class VideoItem {
    public int width;
    public int height;
    public int videoRotation;
    public int actionRotation;
    public float speed;
    public float volume;
    public boolean mirror;

    public VideoItem(int width, int height, int videoRotation, int actionRotation, float speed, float volume, boolean mirror) {
        this.width = width;
        this.height = height;
        this.videoRotation = videoRotation;
        this.actionRotation = actionRotation;
        this.speed = speed;
        this.volume = volume;
        this.mirror = mirror;
    }

    /**
     * Lists every field in declaration order.
     */
    public String toString() {
        return "VideoItem width = " + width + ", height = " + height + ", videoRotation = " + videoRotation + ", actionRotation = " + actionRotation + ", speed = " + speed + ", volume = " + volume + ", mirror = " + mirror;
    }
}
