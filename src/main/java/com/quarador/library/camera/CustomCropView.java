/*
 * Draws the card-shaped capture frame over the camera preview: corner marks plus a prompt icon for
 * either card side. It sizes itself from the screen, not from layout specs: the height is the
 * screen height minus two 50 dp bands, and the width follows the card's aspect ratio. The activity
 * reads this view's position and size to crop the photo.
 */
package com.quarador.library.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomCropView extends View {

    private Paint mPaint;
    private Bitmap bitmap; // 提示图标
    private float dWidth = 0, dHeigth = 0;
    private int shadowH = 50; // 阴影dp单位
    private int cornerLenght = 16; // 四个角的长度
    /**
     * 85.6 by 54.0 is the ID-1 card size in millimetres. Only the ratio of the two is used.
     */
    private static final float ICARD_W = 85.6F;
    private static final float ICARD_H = 54.0F;
    private int bitmapW, bitmapH; // 提示图标的宽高
    private int paddingLeft, paddingRight, paddingTop; // 提示图标的偏移量

    public CustomCropView(Context context) {
        super(context);
        init();
    }

    public CustomCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        dWidth = displayMetrics.widthPixels;
        dHeigth = displayMetrics.heightPixels;

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FF4081"));
        mPaint.setStyle(Paint.Style.FILL);
        // The stroke width is in raw pixels, not dp, so the corner thickness varies with screen
        // density.
        mPaint.setStrokeWidth(18);
    }

    /**
     * 给对应的人像面/国徽面提供默认图标
     * 人像面，国微面的默认图标的宽，高，偏移量不一样
     */
    public void setPromptIcon(int type) {
        int iconID;
        if (type == 0) {
            iconID = R.drawable.icon_icard_head;
            bitmapW = 100;
            bitmapH = 111;
            paddingLeft = 0;
            paddingRight = 40;
            paddingTop = 38;
        } else {
            iconID = R.drawable.icon_icard_emblem;
            bitmapW = 69;
            bitmapH = 61;
            paddingLeft = 25;
            paddingRight = 0;
            paddingTop = 35;
        }
        bitmap = ((BitmapDrawable) getResources().getDrawable(iconID)).getBitmap();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. For example, a 1080-pixel-high screen at density 3 gives
        // 1080 - 2*150 = 780 high and 780*85.6/54 ≈ 1236 wide.
        float cropViewH = dHeigth - PictureUtils.dpToPx(getResources(), shadowH) * 2;
        int cropViewW = (int) (cropViewH * ICARD_W / ICARD_H);
        setMeasuredDimension(cropViewW, (int) cropViewH);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            super.onDraw(canvas);
            int length = PictureUtils.dpToPx(getResources(), cornerLenght);
            // 上下左右四个角
            canvas.drawLine(0, 0, length, 0, mPaint);
            canvas.save();
            canvas.drawLine((getWidth() - length), 0, getWidth(), 0, mPaint);
            canvas.save();
            canvas.drawLine(0, 0, 0, length, mPaint);
            canvas.save();
            canvas.drawLine(getWidth(), 0, getWidth(), length, mPaint);
            canvas.save();
            canvas.drawLine(0, (getHeight() - length), 0, getHeight(), mPaint);
            canvas.save();
            canvas.drawLine(getWidth(), (getHeight() - length), getWidth(), getHeight(), mPaint);
            canvas.save();
            canvas.drawLine(0, getHeight(), length, getHeight(), mPaint);
            canvas.save();
            canvas.drawLine((getWidth() - length), getHeight(), getWidth(), getHeight(), mPaint);
            canvas.save();
            if (bitmap != null) {
                int w = PictureUtils.dpToPx(getResources(), bitmapW);
                int h = PictureUtils.dpToPx(getResources(), bitmapH);
                Rect src = new Rect(0, 0, w, h);
                // A positive paddingLeft wins. Otherwise a positive paddingRight right-aligns the
                // icon, and if both are 0 the icon sits at x=0.
                int left = 0;
                if (paddingLeft > 0) {
                    left = PictureUtils.dpToPx(getResources(), paddingLeft);
                } else if (paddingRight > 0) {
                    left = getWidth() - w - PictureUtils.dpToPx(getResources(), paddingRight);
                }
                int top = PictureUtils.dpToPx(getResources(), paddingTop);
                Rect dst = new Rect(left, top, (left + w), (top + h)); //bitmap位置
                canvas.drawBitmap(bitmap, src, dst, mPaint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        // Only the reference is dropped. The bitmap belongs to the drawable resource, so it is not
        // recycled here.
        if (bitmap != null) {
            bitmap = null;
        }
    }
}
