/*
 * A singleton holding a shared smoothing draw filter and a paint for separator lines, plus static
 * helpers that build triangle paths and derive new bitmaps. drawHorizontalLine reads its two
 * colours from ThemeManager on every call, so a theme change shows on the next draw. The bitmap
 * helpers return new bitmaps and leave the source as it is.
 */
package fm.qingting.qtradio.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Drawing helpers shared by the views: the smoothing filter, the two-tone separator line, the
 * pop arrows and bitmap trimming.
 */
public class SkinManager {
    private static SkinManager instance;

    /**
     * Sets flags and clears none; callers install it with Canvas.setDrawFilter to smooth edges,
     * scaled bitmaps and text.
     */
    private final DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
    /**
     * One paint reused for every separator; its colour is set again before each rectangle.
     */
    private final Paint linePaint = new Paint();

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public DrawFilter getDrawFilter() {
        return drawFilter;
    }

    /**
     * A separator from left to right starting at top: its upper half in the upper line colour,
     * the rest in the lower one.
     */
    public void drawHorizontalLine(Canvas canvas, int left, int right, int top, int height) {
        // Rounds up, so an odd height gives the extra row to the upper colour: height 3 draws 2
        // upper rows and 1 lower, and height 1 draws only the upper row.
        int upper = (height + 1) / 2;
        linePaint.setColor(ThemeManager.getSeperateLineUpperColor());
        canvas.drawRect(left, top, right, top + upper, linePaint);
        // Skips the lower rectangle when the upper half took the whole height.
        if (height > upper) {
            linePaint.setColor(ThemeManager.getSeperateLineLowerColor());
            canvas.drawRect(left, top + upper, right, top + height, linePaint);
        }
    }

    /**
     * A triangle pointing up with its tip at (x, y), width wide and height high.
     */
    public static Path getUpperTriangularPath(float x, float y, float width, float height) {
        Path path = new Path();
        path.moveTo(x, y);
        // The base corners lie below the tip, so the path spans y to y + height.
        path.lineTo(x + width / 2, y + height);
        path.lineTo(x - width / 2, y + height);
        path.close();
        return path;
    }

    /**
     * A triangle pointing down with its tip at (x, y).
     */
    public static Path getLowerTriangularPath(float x, float y, float width, float height) {
        Path path = new Path();
        path.moveTo(x, y);
        // The base lies above the tip, so the path spans y - height to y.
        path.lineTo(x + width / 2, y - height);
        path.lineTo(x - width / 2, y - height);
        path.close();
        return path;
    }

    /**
     * A copy of bitmap with its corners rounded by radius (in bitmap pixels), smoothed when
     * antiAlias is set.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius, boolean antiAlias) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        // With a rectangle exactly the bitmap's size, the shader maps source pixels one to one
        // into the rounded shape.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * The bitmap scaled to cover width x height, cut to that size keeping its top and horizontal
     * centre.
     */
    public static Bitmap trimBitmapBaseTop(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // Takes the larger scale so both sides cover the target: 200x100 into 100x100 gives
        // max(0.5, 1.0) = 1.0 and keeps 200x100.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Keeps each scaled side from rounding below the target, which would make the crop in
        // createBitmap run past the bitmap's edge and throw.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        // Centres horizontally and keeps y at 0: for the 200x100 case x = (200 - 100) / 2 = 50, so
        // columns 50 to 149 are kept.
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, 0, width, height);
    }
}
