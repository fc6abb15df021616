/*
 * Draws an upward-pointing triangle with rounded corners as a square custom view, filled with one
 * colour and outlined with another. The view's size is computed from a base size and a scale
 * factor. Measuring the view rebuilds the path from that size. Drawing then rotates the canvas
 * about the centre and paints that path twice, once filled and once stroked. Setters taking
 * lengths expect density-independent units and convert them to pixels using the density read once
 * at construction.
 */
package com.quarador.android.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.quarador.android.FrameworkManager;

/**
 * 三角图标
 */

public class LTriangleIcon extends View
{
    private Paint paint = null;
    private Path path = null;
    /**
     * Radius in pixels of the arc rounding each corner.
     */
    private float filletRadius = 0f;
    /**
     * Degrees the canvas is turned about the view centre before drawing.
     */
    private float rotation = 0f;
    private float density = 1f;
    /**
     * Side of the square view in pixels when the scale factor is 1.
     */
    private float baseSize = 0f;
    private float scaleSize = 1f;
    private float strokeWidth = 0f;
    private int backgroundColor = 0;
    private int borderColor = 0;

    public LTriangleIcon(Context context)
    {
        super(context);

        initView();
    }

    private void initView()
    {
        try
        {
            density = FrameworkManager.getInstance().getDensity();

            baseSize = 80 * density;
            strokeWidth = 2 * density;
            backgroundColor = Color.parseColor("#2296E7");
            borderColor = Color.parseColor("#2296E7");
            paint = new Paint();
            if (paint != null)
                paint.setAntiAlias(true);
            path = new Path();
            filletRadius = 2 * density;
        } catch (Exception ex)
        {

        }
    }

    private void buildPath()
    {
        try
        {
            // Half the shorter side, so the top corner sits near the top edge of the view.
            int top = Math.min(this.getMeasuredHeight(), this.getMeasuredWidth()) / 2;
            RectF oval;
            if (path != null)
            {
                path.reset();
                int centerX = this.getMeasuredWidth() / 2;
                int centerY = this.getMeasuredHeight() / 2;
                float cx = centerX;
                // Centre of the top corner arc, placed two radii below the view's top edge.
                float cy = centerY - top + filletRadius * 2f;
                float stx, sty;
                // Start of the top arc at 210 degrees on its circle: (cx - r√3/2, cy - r/2).
                stx = (float) (cx - filletRadius * (Math.pow(3, 1d / 2d) / 2f));
                sty = cy - filletRadius / 2f;
                path.moveTo(stx, sty);
                oval = new RectF();
                oval.left = cx - filletRadius;
                oval.top = cy - filletRadius;
                oval.right = oval.left + filletRadius * 2f;
                oval.bottom = oval.top + filletRadius * 2f;
                // Android measures arc angles clockwise from the x axis, so sweeping 210 to 330
                // traces the rounded apex.
                path.arcTo(oval, 210f, 120f);
                float ox = cx - cx;
                // Offset of the top arc centre from the view centre. The other two corner centres
                // come from rotating this vector.
                float oy = cy - centerY;
                float btx, bty;
                double btAngle = Math.toRadians(240d);
                // Rotating the offset by 240 degrees gives the bottom-right corner. With 80px,
                // density 1 and radius 2: oy = -36, giving btx ≈ 71.2 and bty = 58.
                btx = (float) (ox * Math.cos(btAngle) + oy * Math.sin(btAngle) + cx);
                bty = (float) (-ox * Math.sin(btAngle) + oy * Math.cos(btAngle) + centerY);
                oval.left = btx - filletRadius;
                oval.top = bty - filletRadius;
                oval.right = btx + filletRadius;
                oval.bottom = bty + filletRadius;
                // arcTo joins the previous arc's end to this arc's start with a straight edge.
                path.arcTo(oval, 330f, 120f);
                float rtx, rty;
                double rtAngle = Math.toRadians(120d);
                // Rotating by 120 degrees mirrors the previous corner to the bottom left, giving
                // about (8.8, 58) in the same example.
                rtx = (float) (ox * Math.cos(rtAngle) + oy * Math.sin(rtAngle) + cx);
                rty = (float) (-ox * Math.sin(rtAngle) + oy * Math.cos(rtAngle) + centerY);
                oval.left = rtx - filletRadius;
                oval.top = rty - filletRadius;
                oval.right = rtx + filletRadius;
                oval.bottom = rty + filletRadius;
                // 450 to 570 degrees equals 90 to 210 degrees, closing the left corner back toward
                // the start point.
                path.arcTo(oval, 450f, 120f);
                path.close();
            }
        } catch (Exception ex)
        {

        }
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // Only stored for the fill in onDraw.
        backgroundColor = color;
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    public void setScaleSize(float scaleSize)
    {
        this.scaleSize = scaleSize;
    }

    public void setFilletRadius(float radius)
    {
        // Takes a length in dp and stores pixels.
        filletRadius = radius * density;
    }

    public void setRotate(float rotation)
    {
        this.rotation = rotation;
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            // The parent's measure specs are not consulted. The view is always a square of this
            // side.
            int size = (int) (baseSize * scaleSize);
            this.setMeasuredDimension(size, size);
            buildPath();
        } catch (Exception ex)
        {

        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (canvas != null)
        {
            try
            {
                // The rotation is applied about the view centre before both passes, so fill and
                // outline turn together.
                canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);
                if (paint != null && path != null)
                {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(backgroundColor);
                    canvas.drawPath(path, paint);
                    // The stroke is centred on the path, so half its width lies outside the filled
                    // shape.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(borderColor);
                    canvas.drawPath(path, paint);
                }
            } catch (Exception ex)
            {

            }
        }
    }
}
