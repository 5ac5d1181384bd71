/*
 * Fills a shape whose top edge dips into a rounded notch near the left and then runs flat to the
 * right edge, with everything below it filled in. Each draw rebuilds the path from the current
 * width and height through calculate. onDraw then fills that path with the single paint configured
 * once in create.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

public class CubicCustomView extends View {
    public enum Direction {
        NORTH, SOUTH, EAST, WEST
    }

    Path mPath;
    Paint mPaint;
    int mStrokeSize;

    public CubicCustomView(Context context) {
        super(context);
        create();
    }

    public CubicCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create();
    }

    public CubicCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create();
    }

    private void create() {
        mStrokeSize = Utils.getDimensionToPixel(getContext(), 1f);
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getContext().getColor(R.color.MidnightExpress_100_262A33));
        mPaint.setStrokeWidth(0.1f);
        mPaint.setDither(true);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setPathEffect(new CornerPathEffect(0.1f));
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from getWidth and getHeight, so it follows size
        // changes without an onSizeChanged override.
        mPath = calculate();
        canvas.drawPath(mPath, mPaint);
    }

    private Path calculate() {
        int width = getWidth();
        int height = getHeight();
        int padding = 0;
        // All curve points are fixed dp offsets from the left edge, so the notch keeps the same
        // width on any view width, and only the depth of the dip depends on the height.
        float p1p = Utils.getDimensionToPixel(getContext(), 16f);
        float p2p = Utils.getDimensionToPixel(getContext(), 16f);
        float p3p = Utils.getDimensionToPixel(getContext(), 48f);
        float p32p = Utils.getDimensionToPixel(getContext(), 7f);
        float p4p = Utils.getDimensionToPixel(getContext(), 80f);
        float p5p = Utils.getDimensionToPixel(getContext(), 96f);

        Path p = new Path();
        // Traced: the path starts 5 px below the top-left corner and curves to (16dp, 16dp). It
        // dips to (48dp, height - 7dp), rises back to (80dp, 16dp), and meets the top edge at
        // (103dp, 0).
        p.moveTo(padding, (padding + 5));
        p.quadTo(p1p / 1.5f, p2p / 2.5f, p1p, p2p); //곡선
        p.quadTo(p3p / 1.9f, (height - padding - p32p), p3p, (height - padding - p32p));//곡선
        p.quadTo(p4p / 1.1f, (height - padding - p32p), p4p, p2p); //곡선
        // The end x is 96dp + 7dp = 103dp, where the curve joins the straight top edge.
        p.quadTo((p4p + p32p), padding, (p5p + p32p), padding); //곡선
        p.lineTo((width - padding), padding);
        p.lineTo((width - padding), (height - padding));
        // The contour is not closed explicitly; filling closes it back to the start point on the
        // left edge.
        p.lineTo(padding, (height - padding));
        return p;
    }
}
