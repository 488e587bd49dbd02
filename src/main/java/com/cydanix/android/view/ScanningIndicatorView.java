/*
 * Draws a scanner overlay: a dimmed layer with a clear rectangular window, a border, L-shaped
 * corner marks and an optional horizontal line through the window's middle. It also draws an
 * animated scan layer that opens from the middle outward. Styled attributes are read once in the
 * constructor, and onSizeChanged allocates the offscreen frame bitmap. The window rectangle is
 * computed lazily from the view size and cached until the size changes. A Handler receives the
 * start request and the end-of-scan message, and onDraw keeps requesting frames until a scan's
 * elapsed time reaches scanDuration.
 */
package com.cydanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a framing rectangle with corner marks and a center line over a dimmed background, plus a scan animation.
 */
public class ScanningIndicatorView extends View {
    public static final String TAG = ScanningIndicatorView.class.getSimpleName();

    /**
     * Cached window rectangle, filled on demand by getIndicatorRect; it is set to null whenever
     * the size changes or the view detaches.
     */
    private Rect indicatorRect;
    private Point indicatorSize;
    private Rect indicatorCornerRect;

    /**
     * Offscreen layer for the dimmed background, sized to the whole view, so the CLEAR paint can
     * cut a hole in it without erasing what is already on the view's canvas.
     */
    private Bitmap frameBitmap;
    Bitmap scanBitmap;
    private Canvas frameCanvas;
    Canvas scanCanvas;

    /**
     * These parameters set by styled attributes.
     */
    private boolean autoStart;
    private int scanDuration;
    int repeatDelay;

    private boolean hideCenterLine;
    private float centerLineRatio;
    int centerLineWidth;

    private int minWidth, minHeight;
    private int maxWidth, maxHeight;
    private float widthRatio;
    private float sizeRatio;

    private int horizontalGravity, verticalGravity;
    private int topMargin, bottomMargin;
    private int leftMargin, rightMargin;

    private int backgroundColor;
    int borderColor, cornerColor, centerLineColor, scanColor;

    private int offsetX, offsetY;
    private int cornerInset;
    private float cornerRatio;

    int borderWidth, cornerWidth;

    Point viewSize;
    /**
     * -1 means no scan is running, and onDraw skips the scan layer in that case; any other value
     * is the uptimeMillis base used to compute scan progress.
     */
    long scanStartTime = -1;

    private Paint clearPaint, borderPaint, cornerPaint, centerLinePaint, scanPaint, fadePaint;

    private ScanningIndicatorHost host;
    /**
     * Created with this view; startScan, onDraw and onDetachedFromWindow talk to it through
     * message codes 90, 91 and 82.
     */
    private Handler handler = new ScanHandler(this);

    public ScanningIndicatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        /**
         * Make no assumptions about what defaults AttributeSet has.
         */
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, com.cydanix.android.R.styleable.ScanningIndicatorView, 0, 0);
        try {
            autoStart = typedArray.getBoolean(0, false);
            scanDuration = typedArray.getInteger(1, 1000);
            repeatDelay = typedArray.getInteger(2, 500);

            hideCenterLine = typedArray.getBoolean(3, false);
            centerLineRatio = typedArray.getFloat(4, 1.0F);
            centerLineWidth = typedArray.getDimensionPixelSize(5, 4);

            minWidth = typedArray.getDimensionPixelSize(6, 240);
            minHeight = typedArray.getDimensionPixelSize(7, 240);

            maxWidth = typedArray.getDimensionPixelSize(8, 1200);
            maxHeight = typedArray.getDimensionPixelSize(9, 675);

            widthRatio = typedArray.getFloat(10, 0.8F);
            sizeRatio = typedArray.getFloat(11, 1.0F);

            // 0 = left/top, 1 = center, 2 = right/bottom
            horizontalGravity = typedArray.getInteger(12, 1);
            verticalGravity = typedArray.getInteger(13, 0);

            topMargin = typedArray.getDimensionPixelSize(14, 240);
            bottomMargin = typedArray.getDimensionPixelSize(15, 240);
            leftMargin = typedArray.getDimensionPixelSize(16, 240);
            rightMargin = typedArray.getDimensionPixelSize(17, 240);

            backgroundColor = typedArray.getColor(18, 0x80000000);
            borderColor = typedArray.getColor(19, 0xFFFFFFFF);
            cornerColor = typedArray.getColor(20, 0xFFFFFFFF);
            centerLineColor = typedArray.getColor(21, 0xFFFF2020);
            scanColor = typedArray.getColor(22, 0xFF000000);

            borderWidth = typedArray.getDimensionPixelSize(23, 10);
            cornerWidth = typedArray.getDimensionPixelSize(24, 20);

            offsetX = typedArray.getDimensionPixelSize(25, 0);
            offsetY = typedArray.getDimensionPixelSize(26, 0);

            cornerInset = typedArray.getDimensionPixelSize(28, 0);
            cornerRatio = typedArray.getFloat(27, 0.2F);
        } finally {
            typedArray.recycle();
        }

        // This only queues a message, so the request is handled later on the handler's looper, not
        // inside the constructor.
        if (autoStart) {
            startScan();
        }

        // Each paint's initializer reads the attribute fields, so these paints must be built after
        // the typed array has been read.
        clearPaint = new Paint() {
            {
                setColor(0xFFFFFFFF);
                setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        };

        borderPaint = new Paint() {
            {
                setColor(borderColor);
                setStrokeWidth(borderWidth);
                setStyle(Style.STROKE);
            }
        };

        cornerPaint = new Paint() {
            {
                setColor(cornerColor);
                setStrokeWidth(cornerWidth);
                setStyle(Style.STROKE);
            }
        };

        centerLinePaint = new Paint() {
            {
                setColor(centerLineColor);
                setStrokeWidth(centerLineWidth);
            }
        };

        scanPaint = new Paint() {
            {
                setColor(scanColor);
                setStyle(Style.FILL);
            }
        };

        // An alpha of 100 out of 255 lets the previous scan frame show through faintly under the
        // new one.
        fadePaint = new Paint() {
            {
                setAlpha(100);
            }
        };
    }

    public ScanningIndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Equal old and new sizes keep the existing bitmap and cached rectangles.
        if (w != oldw || h != oldh) {
            viewSize = new Point(w, h);

            // Both cached rectangles and the cached size are rebuilt lazily for the new size.
            indicatorRect = null;
            indicatorCornerRect = null;
            indicatorSize = null;

            // The old bitmap is released before a new one of the new size replaces it, because a
            // size change makes it the wrong size.
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }

            frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reattached at its old size, the view gets no onSizeChanged, so what detach released is
        // rebuilt here, and the scans that detach stopped start again.
        if (viewSize == null && getWidth() > 0 && getHeight() > 0) {
            // Passing 0 for the old size makes the size check in onSizeChanged pass, so the bitmap
            // and viewSize are recreated.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (autoStart) {
                startScan();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        indicatorRect = null;
        indicatorCornerRect = null;

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }

        frameBitmap = null;
        frameCanvas = null;

        if (scanBitmap != null) {
            scanBitmap.recycle();
        }

        scanBitmap = null;
        scanCanvas = null;
        // Resetting this makes onDraw skip the scan branch, which would otherwise use the scan
        // bitmap nulled just above.
        scanStartTime = -1;

        // Drops pending handler messages so nothing arrives for a detached view.
        handler.removeMessages(82);
        handler.removeMessages(90);

        // A null viewSize is the flag onAttachedToWindow checks to know it must rebuild.
        viewSize = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scanStartTime != -1) {
            /**
             * Fade the result bitmap on the canvas.
             */
            canvas.drawBitmap(scanBitmap, 0, 0, fadePaint);
            // The previous frame has already been drawn faded, so the scan bitmap is cleared
            // before this frame's shapes are drawn.
            scanBitmap.eraseColor(0x00000000);

            // Progress is elapsed time over scanDuration, clamped to 0..1; with the default 1000
            // ms, 250 ms elapsed gives 0.25.
            float scanRatio = Math.max(0F, Math.min((float) (SystemClock.uptimeMillis() - scanStartTime) / scanDuration, 1F));
            // The top band runs from 0 down to (1 - r) times half the height, and the bottom band
            // from half the height times (1 + r) to the bottom. For a 1920-high view at r = 0.25
            // the bands cover 0..720 and 1200..1920, so the gap widens from the middle until both
            // bands are empty at r = 1.
            scanCanvas.drawRect(0, 0, viewSize.x, (1 - scanRatio) * (viewSize.y / 2), scanPaint);
            scanCanvas.drawRect(0, viewSize.y / 2 * (1 + scanRatio), viewSize.x, viewSize.y, scanPaint);

            // At full progress no more frames are requested; message 91 goes to the handler
            // instead of another invalidate.
            if (scanRatio == 1) {
                handler.obtainMessage(91).sendToTarget();
            } else {
                invalidate();
            }

            canvas.drawBitmap(scanBitmap, 0, 0, null);
        }

        Rect rect = getIndicatorRect();

        // Erase, fill with the dim color, then CLEAR the window; this order leaves a fully
        // transparent hole where the rectangle lies.
        frameBitmap.eraseColor(0x00000000);
        frameCanvas.drawColor(backgroundColor);
        frameCanvas.drawRect(rect, clearPaint);
        canvas.drawBitmap(frameBitmap, 0, 0, null);

        canvas.drawRect(rect, borderPaint);

        drawCorners(canvas);
        drawCenterLine(canvas);
    }

    /**
     * Draws the corner marks of the scan indicator.
     *
     * @param canvas The canvas used for drawing.
     */
    private void drawCorners(Canvas canvas) {
        Rect rect = getIndicatorCornerRect();
        Point size = new Point(rect.width(), rect.height());
        // Half the stroke width, computed with integer division (20 / 2 = 10). Each arm starts
        // this far past the corner, so the thick horizontal and vertical strokes overlap into a
        // square corner instead of leaving a notch.
        float inset = cornerWidth / 2;
        // Arm length is a fraction of the corner rectangle; with the default 0.2 and a 675-pixel
        // side, each arm is 135 pixels long.
        float w = size.x * cornerRatio;
        float h = size.y * cornerRatio;

        canvas.drawLine(rect.left - inset, rect.top, rect.left + w, rect.top, cornerPaint);
        canvas.drawLine(rect.left, rect.top - inset, rect.left, rect.top + h, cornerPaint);

        canvas.drawLine(rect.right + inset, rect.top, rect.right - w, rect.top, cornerPaint);
        canvas.drawLine(rect.right, rect.top - inset, rect.right, rect.top + h, cornerPaint);

        canvas.drawLine(rect.left - inset, rect.bottom, rect.left + w, rect.bottom, cornerPaint);
        canvas.drawLine(rect.left, rect.bottom + inset, rect.left, rect.bottom - h, cornerPaint);

        canvas.drawLine(rect.right + inset, rect.bottom, rect.right - w, rect.bottom, cornerPaint);
        canvas.drawLine(rect.right, rect.bottom + inset, rect.right, rect.bottom - h, cornerPaint);
    }

    /**
     * Draws the horizontal center line of the scan indicator, unless it is hidden.
     *
     * @param canvas The canvas used for drawing.
     */
    private void drawCenterLine(Canvas canvas) {
        if (!hideCenterLine) {
            Rect rect = getIndicatorRect();
            // The line covers centerLineRatio of the window width, centered; a ratio of 0.5 on a
            // width of 675 trims 168.75 from each side.
            float delta = rect.width() * (1 - centerLineRatio) / 2;
            int left = (int) (rect.left + delta);
            int right = (int) (rect.right - delta);
            int top, bottom;
            top = bottom = rect.centerY();

            canvas.drawLine(left, top, right, bottom, centerLinePaint);
        }
    }

    /**
     * Override this to calculate scan indicator, whose default behavior is to calculate it according to given parameters.
     *
     * @return The rectangle of scan indicator, or null if the view has no size yet.
     */
    public Rect computeIndicatorRect() {
        Rect rect;
        Point size = getViewSize();

        if (size == null) {
            rect = null;
        } else {
            int w = size.x;
            int h = size.y;

            // Every limit is first capped by the view itself, so the window can never be asked to
            // exceed the view.
            int iMinW = Math.min(minWidth, w);
            int iMaxW = Math.min(maxWidth, w);
            int iMinH = Math.min(minHeight, h);
            int iMaxH = Math.min(maxHeight, h);

            // Width bounds are narrowed to widths whose height at sizeRatio (width over height)
            // also fits the height bounds.
            int xMinW = Math.max((int) (iMinH * sizeRatio), iMinW);
            int xMaxW = Math.min((int) (iMaxH * sizeRatio), iMaxW);

            // Only when such widths exist are the height bounds replaced by heights derived from
            // them; otherwise the separately capped bounds are kept.
            if (xMinW <= xMaxW) {
                iMinW = xMinW;
                iMaxW = xMaxW;

                iMinH = (int) (xMinW / sizeRatio);
                iMaxH = (int) (xMaxW / sizeRatio);
            }

            // Worked example with the defaults on a 1080x1920 view: the bounds become 240..675 for
            // width and height, so 0.8 times 1080 = 864 is clamped to xW = 675. xH is then 675 /
            // 1.0 = 675.
            float xW = Math.min(Math.max(widthRatio * size.x, iMinW), iMaxW);
            float xH = Math.min(Math.max(xW / sizeRatio, iMinH), iMaxH);

            int x0, x1, y0, y1;

            switch (horizontalGravity) {
                case 1: // center
                    x0 = (int) ((w - xW) / 2);
                    x1 = (int) ((w + xW) / 2);

                    break;
                case 0: // left
                    x0 = 0;
                    x1 = (int) xW;

                    // A margin is applied only when both margins and the window fit across the
                    // width; otherwise the window stays against the edge.
                    if (leftMargin + xW + rightMargin < w) {
                        x0 += leftMargin;
                        x1 += leftMargin;
                    }

                    break;
                case 2: // right
                    x0 = (int) (w - xW);
                    x1 = (int) (w + 0);

                    if (xW + leftMargin + rightMargin < w) {
                        x0 -= rightMargin;
                        x1 -= rightMargin;
                    }

                    break;
                default:
                    // Unknown gravity values collapse the window to zero width at the left edge.
                    x0 = x1 = 0;

                    break;
            }

            // The offset is added after gravity and margins, and the result is not clamped, so a
            // large offset can push the window off the view.
            x0 += offsetX;
            x1 += offsetX;

            switch (verticalGravity) {
                case 1: // center
                    y0 = (int) ((h - xH) / 2);
                    y1 = (int) ((h + xH) / 2);

                    break;
                case 0: // top
                    y0 = 0;
                    y1 = (int) xH;

                    // With the defaults above, 240 + 675 + 240 = 1155 is less than 1920, so the
                    // window moves down to 240..915, and horizontally centered it spans 202..877.
                    if (topMargin + xH + bottomMargin < h) {
                        y0 += topMargin;
                        y1 += topMargin;
                    }

                    break;
                case 2: // bottom
                    y0 = (int) (h - xH);
                    y1 = (int) (h + 0);

                    if (topMargin + xH + bottomMargin < h) {
                        y0 -= bottomMargin;
                        y1 -= bottomMargin;
                    }

                    break;
                default:
                    y0 = y1 = 0;

                    break;
            }

            y0 += offsetY;
            y1 += offsetY;

            rect = new Rect(x0, y0, x1, y1);
        }

        return rect;
    }

    /**
     * Request the handler to start scan.
     */
    public void startScan() {
        // Queues message 90 on the handler; the scan itself does not begin inside this call.
        handler.obtainMessage(90).sendToTarget();
    }

    void notifyHost() {
        // With no host set, nothing is notified.
        if (host != null) {
            host.onScanningIndicatorNotify();
        }
    }

    public Rect getIndicatorCornerRect() {
        if (indicatorCornerRect == null) {
            // This copy keeps the shared cached rectangle unchanged. A positive inset shrinks the
            // corner rectangle inward on all sides, and a negative one grows it.
            indicatorCornerRect = new Rect(getIndicatorRect());
            indicatorCornerRect.inset(cornerInset, cornerInset);
        }

        return indicatorCornerRect;
    }

    public Rect getIndicatorRect() {
        if (indicatorRect == null) {
            // computeIndicatorRect returns null until the view has a size, so the cache stays
            // empty and later calls try again.
            indicatorRect = computeIndicatorRect();
        }

        return indicatorRect;
    }

    public Point getIndicatorSize() {
        if (indicatorSize == null) {
            Rect rect = getIndicatorRect();

            // The cached size stays until onSizeChanged clears it; it is derived from the
            // rectangle's edges.
            indicatorSize = new Point(rect.right - rect.left, rect.bottom - rect.top);
        }

        return indicatorSize;
    }

    public Point getViewSize() {
        return viewSize;
    }

    public void setScanningIndicatorHost(ScanningIndicatorHost host) {
        this.host = host;
    }
}
