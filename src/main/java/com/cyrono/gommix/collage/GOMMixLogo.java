package com.cyrono.gommix.collage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Background colour of a collage and the logo drawn on it: the logo PNG's path and its size and
 * position in output pixels. It goes to EncodingService as the "DATA_LOGO" extra, so it is
 * Parcelable only (also being Serializable would make putExtra ambiguous).
 */
public class GOMMixLogo implements Parcelable {
    private int width;
    private int height;
    private int x;
    private int y;
    /**
     * ARGB background colour.
     */
    private int color;
    /**
     * The logo PNG, written to SAVE_4CUT_DIR/watermark by the collage editor.
     */
    private String path;

    public GOMMixLogo() {
    }

    protected GOMMixLogo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        x = in.readInt();
        y = in.readInt();
        color = in.readInt();
        path = in.readString();
    }

    public static final Creator<GOMMixLogo> CREATOR = new Creator<GOMMixLogo>() {
        @Override
        public GOMMixLogo createFromParcel(Parcel in) {
            return new GOMMixLogo(in);
        }

        @Override
        public GOMMixLogo[] newArray(int size) {
            return new GOMMixLogo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(color);
        dest.writeString(path);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The colour as six upper-case hex digits without '#' and without alpha, e.g. "FEE498".
     */
    public String getColorHex() {
        return String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @NonNull
    @Override
    public String toString() {
        return "color:" + getColorHex() + " path:" + path
                + " width:" + width + " height:" + height + " x:" + x + " y:" + y;
    }
}
