/*
 * Renders a block of text as a sticker. Text, color, alpha, alignment and typeface go into one
 * shared TextPaint. resizeText wraps the text at a given width, shrinks the box to the widest line
 * and builds the StaticLayout that draw paints. The box size lives in mWidth and mHeight, getWidth
 * and getHeight add padding to it, and realBounds mirrors that padded size for the optional
 * background drawable. Callers set text and style before resizeText, because draw uses the layout
 * built there; updateItem runs that sequence from a TextItem and then applies the item's stored
 * matrix.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

public class TextSticker extends Sticker {

  private static final String TAG = "TextSticker";
  private static final String mEllipsis = "\u2026";

  private Drawable drawable;
  /**
   * Bounds for the background drawable at the padded size; setRealBounds and both setDrawable
   * overloads reset them from getWidth and getHeight.
   */
  private final Rect realBounds;
  private final TextPaint textPaint;
  private int minWidth;
  private int minHeight;
  private float maxTextSizePixels;
  private float minTextSizePixels;
  /**
   * The line spacing values are passed to both StaticLayouts built in resizeText.
   */
  private float lineSpacingMultiplier = 1.0f;
  private float lineSpacingExtra = 0.0f;
  private Layout.Alignment alignment;
  private int mWidth;
  private int mHeight;
  /**
   * Set in the constructor. getWidth adds it once and getHeight adds it twice, matching the
   * offsets draw uses.
   */
  private int mPadding = 0;
  /**
   * Built only by resizeText, so draw depends on resizeText having run first.
   */
  private StaticLayout mStaticLayout;
  private String text;
  private final Paint mRealRectPaint;
  private final Context context;
  private boolean isEditing;
  private TextItem textItem;

  public TextSticker(Context context) {
    this(context, null);
  }

  public TextSticker(final Context context, Drawable drawable) {
    this.context = context;
    this.drawable = drawable;

    minWidth = Utils.getDimensionToPixel(context, 40);
    minHeight = Utils.getDimensionToPixel(context, 20);
    mPadding = Utils.getDimensionToPixel(context, 5);

    // The box starts at its minimum size, so the first realBounds is that minimum plus padding.
    this.mWidth = minWidth;
    this.mHeight = minHeight;

    this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    // Created after mWidth, mHeight and mPadding are set, because getWidth and getHeight read
    // them.
    this.realBounds = new Rect(0, 0, getWidth(), getHeight());

    // Sizes in sp are scaled by scaledDensity; with a scaledDensity of 2, the minimum is 12 px and
    // the maximum is 36 px.
    minTextSizePixels = convertSpToPx(6);
    maxTextSizePixels = convertSpToPx(18);
    alignment = Layout.Alignment.ALIGN_NORMAL;

    // The paint starts at the maximum size. resizeText does not change the paint size, so text is
    // drawn at this size until setMaxTextSize replaces it.
    textPaint.setTextSize(maxTextSizePixels);

    mRealRectPaint = new Paint();
    mRealRectPaint.setColor(context.getColor(R.color.MoonYellow_50_FFBD18));
    mRealRectPaint.setStyle(Paint.Style.FILL);
  }

  public Sticker setTextItem(TextItem textItem) {
    this.textItem = textItem;
    return this;
  }

  public void updateItem(TextItem updateItem) {
    this.textItem = updateItem;

    setText(updateItem.getTitle());
    setTextColor(updateItem.getColor());
    setAlpha(updateItem.getOpacity());

    // Style is applied before resizeText so that the wrap measurement uses the new typeface and
    // alignment. The matrix is set last.
    setTextAlign(updateItem.getAlignment());
    setTypeface(updateItem.getTypeface());

    // Wrapping at the display width means a line breaks only when it would be wider than the
    // screen.
    resizeText(Utils.getDisplayWidth(context));

    Matrix matrix = new Matrix();
    matrix.setValues(updateItem.getMatrixValue());
    setMatrix(matrix);
  }

  public TextItem getTextItem() {
    return textItem;
  }

  @Override
  public boolean availablePlaytime(int realTime) {
    // Without a TextItem the sticker counts as available at every time.
    if (textItem != null) {
      final boolean available = textItem.availablePlaytime(realTime);
      textItem.getPlayOffset();
      return available;
    }
    return true;
  }

  @Override
  public void setEditing(boolean isEditing) {
    this.isEditing = isEditing;
  }

  @Override
  public void draw(Canvas canvas) {
    final Matrix m = getMatrix();

    // The background is drawn in its own save/restore. The text is then drawn under a fresh copy
    // of the same matrix, shifted by the padding.
    canvas.save();
    canvas.concat(m);

    if (drawable != null) {
      drawable.setBounds(realBounds);
      drawable.draw(canvas);
    }

    canvas.restore();

    canvas.save();
    canvas.concat(m);
    // With mPadding at 10 px, the text starts 5 px right and 10 px down. That leaves 5 px on each
    // side, since getWidth adds 10, and 10 px above and below, since getHeight adds 20.
    canvas.translate(mPadding / 2f, mPadding);
    mStaticLayout.draw(canvas);


    canvas.restore();
  }

  @Override
  public int getWidth() {
    return mWidth + mPadding;
  }

  @Override
  public int getHeight() {
    return mHeight + mPadding * 2;
  }

  @Override
  public void release() {
    super.release();
    if (drawable != null) {
      drawable = null;
    }
  }

  @Override
  public TextSticker setDrawable(Drawable drawable) {
    this.drawable = drawable;
    realBounds.set(0, 0, getWidth(), getHeight());
    return this;
  }

  public TextSticker setDrawable(Drawable drawable, Rect region) {
    this.drawable = drawable;
    realBounds.set(0, 0, getWidth(), getHeight());
    return this;
  }

  @Override
  public Drawable getDrawable() {
    return drawable;
  }

  public TextSticker setTypeface(Typeface typeface) {
    textPaint.setTypeface(typeface);
    return this;
  }

  public TextSticker setTextColor(int color) {
    textPaint.setColor(color);
    return this;
  }

  public TextSticker setTextAlign(Layout.Alignment align) {
    this.alignment = align;
    return this;
  }

  /**
   * The pixel value is read back from the paint after it is set. Call resizeText afterwards so the
   * layout reflects the new size.
   */
  public TextSticker setMaxTextSize(float size) {
    textPaint.setTextSize(convertSpToPx(size));
    maxTextSizePixels = textPaint.getTextSize();
    return this;
  }

  public TextSticker setMinTextSize(float minTextSize) {
    this.minTextSizePixels = convertSpToPx(minTextSize);
    return this;
  }

  /**
   * The extra spacing comes first and the multiplier second. Both take effect at the next
   * resizeText.
   */
  public TextSticker setLineSpacing(float add, float multiplier) {
    this.lineSpacingMultiplier = multiplier;
    this.lineSpacingExtra = add;
    return this;
  }

  @Override
  public TextSticker setAlpha(int alpha) {
    textPaint.setAlpha(alpha);
    return this;
  }

  public TextSticker setText(String text) {
    this.text = text;
    return this;
  }

  public String getText() {
    return text;
  }

  @Override
  public void calcEncodingData(int encWidth, int encHeight) {

  }

  /**
   * Measures the text wrapped at the given width and shrinks the box to the widest line, but never
   * below minWidth. For example, with minWidth at 40 px, a widest line of 25 px gives a 40 px
   * box. If the layout has no lines, the previous size is kept.
   */
  public TextSticker resizeText(int width) {
    String text = getText();
    // Null or empty text becomes "", so StaticLayout gets a non-null string and an empty layout.
    if (TextUtils.isEmpty(text)) text = "";

    // This first layout is only for measuring, at the full available width.
    StaticLayout layout = new StaticLayout(text, textPaint, width, alignment, lineSpacingMultiplier, lineSpacingExtra, false);
    int lineCount = layout.getLineCount();

    if (lineCount > 0) {
      int maxWidth = 0;
      for (int i = 0; i < lineCount; i++) {
        if (maxWidth < layout.getLineWidth(i)) {
          // The line width is rounded up so the widest line still fits when the layout is rebuilt.
          maxWidth = (int) Math.ceil(layout.getLineWidth(i));
        }
      }
      if (maxWidth < minWidth) {
        // 너무 줄어들면 최소한 minWidth는 유지
        maxWidth = minWidth;
      }

      // A negative height falls back to minHeight.
      int newHeight = layout.getHeight();
      if (newHeight < 0) newHeight = minHeight;

      mWidth = maxWidth;
      mHeight = newHeight;

      setRealBounds(maxWidth, newHeight);
    }

    // The layout is rebuilt at the shrunk width so that alignment works inside the box and not
    // inside the full width. For example, with width 1080 and a widest line of 300 px, centered
    // lines are centered within 300 px.
    mStaticLayout = new StaticLayout(text, textPaint, mWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, false);

    LOG.i(TAG, "StaticLayout:" + text + " lineCount:" + lineCount + " mWidth:" + mWidth + " viewWidth:" + getWidth() + " getCurrentWidth:" + getCurrentWidth());

    return this;
  }

  private float convertSpToPx(float sp) {
    return sp * context.getResources().getDisplayMetrics().scaledDensity;
  }

  /**
   * Keeps mWidth, mHeight and realBounds in step so the drawable covers the same padded box as the
   * text.
   */
  private void setRealBounds(int realWidth, int realHeight) {
    this.mWidth = realWidth;
    this.mHeight = realHeight;
    realBounds.set(0, 0, getWidth(), getHeight());
  }
}
