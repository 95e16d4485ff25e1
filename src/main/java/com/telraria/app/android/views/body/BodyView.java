/*
 * Draws a body image stretched to the full screen width and turns taps on it into callbacks for
 * named regions. init decodes the bitmap, derives the drawn size and the two static scale factors,
 * and then builds the region rectangles. Each BodyPoint reads those static factors when it is
 * built, so they must be set first. On a finger lift, onTouchEvent passes the first region whose
 * rectangle contains the touch to the registered listener.
 */
package com.telraria.app.android.views.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.app.android.R;
import com.telraria.app.android.config.Constants;

import java.util.ArrayList;

public class BodyView extends View {

    /**
     * Hit regions in screen pixels. They are searched in insertion order, so where rectangles
     * overlap the earlier entry wins.
     */
    private ArrayList<BodyPoint> clickPoints = new ArrayList<>();
    private float scale = 0;
    private int targetWidth;
    private int targetHeight;
    private Bitmap bodyBitmap;
    /**
     * These are static, so they are shared by every BodyView. The most recently initialised view
     * overwrites them, and BodyPoint reads them.
     */
    public static float widthScale = 0;
    public static float heightScale = 0;
    private BodyViewPointOnClickListener bodyViewPointOnClickListener;

    public BodyView(Context context) {
        super(context);
        init();
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BodyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clickPoints.clear();
        bodyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.personbody);
        // This is the reference image's width-to-height ratio, 720 by 939.
        scale = 720.0f / 939;
        targetWidth = Constants.SCREEN_METRIC[0];
        // The height keeps that ratio at full screen width. For example, a width of 1080 gives a
        // height of about 1408.
        targetHeight = (int) (targetWidth / scale);

        // This maps reference coordinates to screen pixels. A width of 1080 gives a widthScale of
        // 1.5 and a heightScale of about 1.4995.
        widthScale = (targetWidth * 1.0f) / 720;
        heightScale = (targetHeight * 1.0f) / 939;

        // Arguments are label, index, and the reference-space left and top corner, followed by the
        // padding added on every side.
        clickPoints.add(new BodyPoint("头部", 101, 353, 32, 4));
        clickPoints.add(new BodyPoint("头部", 101, 59, 33, 4));

        clickPoints.add(new BodyPoint("颈部", 102, 349, 129, 4));
        clickPoints.add(new BodyPoint("颈部", 102, 611, 131, 4));

        clickPoints.add(new BodyPoint("肩部", 103, 271, 184, 8));
        clickPoints.add(new BodyPoint("肩部", 103, 430, 185, 8));
        clickPoints.add(new BodyPoint("肩部", 103, 59, 182, 8));

        clickPoints.add(new BodyPoint("脊柱", 108, 340, 258, 8));
        clickPoints.add(new BodyPoint("脊柱", 108, 69, 266, 8));

        clickPoints.add(new BodyPoint("肘子", 104, 249, 323, 8));
        clickPoints.add(new BodyPoint("肘子", 104, 444, 326, 8));
        clickPoints.add(new BodyPoint("肘子", 104, 609, 324, 8));

        clickPoints.add(new BodyPoint("腰", 109, 315, 354, 8));
        clickPoints.add(new BodyPoint("腰", 109, 59, 355, 8));

        clickPoints.add(new BodyPoint("上肢", 105, 214, 389, 8));
        clickPoints.add(new BodyPoint("上肢", 105, 464, 386, 8));
        clickPoints.add(new BodyPoint("上肢", 105, 621, 389, 8));

        clickPoints.add(new BodyPoint("髋 ", 107, 290, 422, 8));
        clickPoints.add(new BodyPoint("髋 ", 107, 58, 421, 8));

        clickPoints.add(new BodyPoint("手腕 ", 106, 208, 461, 8));
        clickPoints.add(new BodyPoint("手腕 ", 106, 487, 462, 8));
        clickPoints.add(new BodyPoint("手腕 ", 106, 611, 455, 8));

        clickPoints.add(new BodyPoint("膝盖 ", 111, 310, 649, 8));
        clickPoints.add(new BodyPoint("膝盖 ", 111, 383, 650, 8));
        clickPoints.add(new BodyPoint("膝盖 ", 111, 60, 654, 8));

        clickPoints.add(new BodyPoint("下肢 ", 110, 303, 741, 8));
        clickPoints.add(new BodyPoint("下肢 ", 110, 389, 745, 8));
        clickPoints.add(new BodyPoint("下肢 ", 110, 622, 740, 8));

        clickPoints.add(new BodyPoint("踝 ", 112, 315, 854, 8));
        clickPoints.add(new BodyPoint("踝 ", 112, 380, 854, 8));
        clickPoints.add(new BodyPoint("踝 ", 112, 606, 851, 8));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Whatever the bitmap's own size, it is scaled into the targetWidth by targetHeight box at
        // the top left.
        if(bodyBitmap != null) {
            Rect rect = new Rect(0, 0, bodyBitmap.getWidth(), bodyBitmap.getHeight());
            Rect targetRect = new Rect(0,0,targetWidth,targetHeight);
            canvas.drawBitmap(bodyBitmap, rect, targetRect, null);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        switch (event.getAction()) {
            // Returning true on the press is what makes this view receive the matching ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Only the first containing region is reported. If there is no listener, the loop
                // still stops at that match.
                for(BodyPoint point : clickPoints) {
                    if(point.rect.contains(x, y)) {
                        if(bodyViewPointOnClickListener != null) {
                            bodyViewPointOnClickListener.onBodyPointClick(point);
                        }
                        break;
                    }
                }
                break;
        }
        // Every action other than ACTION_DOWN also reaches View's default handling.
        return super.onTouchEvent(event);
    }


    public interface BodyViewPointOnClickListener {
        void onBodyPointClick(BodyPoint point);
    }

    public void setBodyViewPointOnClickListener(BodyViewPointOnClickListener listener) {
        bodyViewPointOnClickListener = listener;
    }

    /**
     * 内部类 人体穴位
     */
    public static class BodyPoint {
        public Rect rect;
        public String name;
        public int index;
        private int roundDiameter = 30;

        /**
         * The corner is padded by buf on all sides, then scaled. For example, (353, 32, 4) at
         * scales 1.5 and 1.4995 gives the rectangle 523, 41, 580, 98.
         */
        public BodyPoint(String pname, int pindex, int left, int top, int buf) {
            this.name = pname;
            this.index = pindex;
            int l = getScaledValue(left - buf, widthScale);
            int t = getScaledValue(top - buf, heightScale);
            // The right and bottom edges extend by the fixed 30-unit diameter plus buf past the
            // corner.
            int r = getScaledValue(roundDiameter + left + buf, widthScale);
            int b = getScaledValue(roundDiameter + top + buf, heightScale);
            rect = new Rect(l, t, r, b);
        }

        /**
         * The rectangle is used as given, with no padding or scaling.
         */
        public BodyPoint(String pname, int pindex, Rect rect) {
            this.name = pname;
            this.index = pindex;
            this.rect = rect;
        }

        /**
         * The cast truncates toward zero, so edges can shift by up to one pixel.
         */
        private int getScaledValue(int value, float scale) {
            return (int) (value * scale);
        }

    }
}
