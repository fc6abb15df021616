/*
 * Draws a horizontal progress bar as two filled rounded rectangles on a transparent view: first a
 * full-size track, then a bar whose width is the progress percentage of the view width. Radii and
 * the edge inset are given in dp and scaled by the FrameworkManager density when they are set.
 * Only setProgress triggers a repaint, so color and radius changes appear at the next onDraw. The
 * same Paint, Path and RectF are reused for every draw.
 */
package com.quarador.mobile.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.quarador.android.FrameworkManager;

public class LProgressView extends View
{
    private Context _context = null;

    /**
     * Scale from dp to pixels; it stays 1.0 if reading it in init throws, and radii then pass
     * through unscaled.
     */
    private float _density = 1.0f;

    private Paint _paint = null;

    private Path _path = null;

    /**
     * One dp in pixels, used as the inset of the drawn rectangles: at density 3 it is 3 px, so
     * each edge is moved in by 1.5 px.
     */
    private float _strokeWidth = 0.0f;

    private int _backColor = 0;

    private int _color = 0;

    private RectF _rect = null;

    /**
     * Corner radii in pixels, already multiplied by _density in the setters.
     */
    private float _radiusLeftTop = 0.0f;

    private float _radiusTopRight = 0.0f;

    private float _radiusRightBottom = 0.0f;

    private float _radiusLeftBottom = 0.0f;

    private int _progress = 0;

    public LProgressView(Context context)
    {
        super(context);

        init();
    }

    /**
     * Sets a transparent view background, a light grey track, a green bar and fill-style paint. If
     * anything throws, the later fields stay null and the null checks in onDraw skip drawing.
     */
    private void init()
    {
        try
        {
            // Calls View's own method, because the override below only stores the track color.
            super.setBackgroundColor(Color.TRANSPARENT);
            _backColor = Color.rgb(248, 248, 248);
            _color = Color.rgb(107, 207, 83);

            _density = FrameworkManager.getInstance().getDensity();

            _strokeWidth = 1 * _density;

            _paint = new Paint();
            if (_paint != null)
            {
                _paint.setAntiAlias(true);
                _paint.setStyle(Paint.Style.FILL);
            }

            _rect = new RectF();
            _path = new Path();
        }
        catch (Exception ex)
        {

        }
        finally
        {

        }
    }

    private void initPaint()
    {
        try
        {
            if (_paint != null)
            {
                _paint.setStrokeWidth(_strokeWidth);
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {

        }
    }

    public void setColor(int color)
    {
        _color = color;
    }

    /**
     * Stores the track color instead of changing the view background, which stays transparent.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        _backColor = color;
    }

    public void setProgress(int progress)
    {
        if (_progress != progress)
        {
            _progress = progress;
            invalidate();
        }
    }

    /**
     * Example: radius 4 at density 2.5 stores 10 px for every corner.
     */
    public void setFilletRadius(float radius)
    {
        _radiusLeftTop = radius * _density;
        _radiusTopRight = radius * _density;
        _radiusRightBottom = radius * _density;
        _radiusLeftBottom = radius * _density;
    }

    public void setFilletRadius(float radiusLeftTop, float radiusTopRight, float radiusRightBottom, float radiusLeftBottom)
    {
        _radiusLeftTop = radiusLeftTop * _density;
        _radiusTopRight = radiusTopRight * _density;
        _radiusRightBottom = radiusRightBottom * _density;
        _radiusLeftBottom = radiusLeftBottom * _density;
    }

    public void setFilletRadiusLeftTop(float radius)
    {
        _radiusLeftTop = radius * _density;
    }

    public void setFilletRadiusTopRight(float radius)
    {
        _radiusTopRight = radius * _density;
    }

    public void setFilletRadiusRightBottom(float radius)
    {
        _radiusRightBottom = radius * _density;
    }

    public void setFilletRadiusLeftBottom(float radius)
    {
        _radiusLeftBottom = radius * _density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);

            // The track rect is inset by half the stroke width on every side. The bar keeps that
            // inset on the left, top and bottom but ends at _progress * getWidth() / 100 in
            // integer arithmetic: progress 33 on a 250 px view gives 8250 / 100 = 82 px.
            if (_rect != null)
            {
                // 画背景
                _rect.set(_strokeWidth / 2, _strokeWidth / 2, getWidth() - _strokeWidth / 2, getHeight() - _strokeWidth / 2);
                if (_path != null)
                {
                    _path.reset();
                    // Radii are given as x/y pairs clockwise from top-left; equal x and y make
                    // each corner circular.
                    _path.addRoundRect(_rect, new float[] {_radiusLeftTop, _radiusLeftTop, _radiusTopRight, _radiusTopRight, _radiusRightBottom, _radiusRightBottom, _radiusLeftBottom, _radiusLeftBottom}, Path.Direction.CW);
                    if (_paint != null)
                    {
                        _paint.setColor(_backColor);
                        canvas.drawPath(_path, _paint);
                    }
                }

                // 画进度
                _rect.set(_strokeWidth / 2, _strokeWidth / 2, _progress * getWidth() / 100, getHeight() - _strokeWidth / 2);
                if (_path != null)
                {
                    _path.reset();
                    _path.addRoundRect(_rect, new float[] {_radiusLeftTop, _radiusLeftTop, _radiusTopRight, _radiusTopRight, _radiusRightBottom, _radiusRightBottom, _radiusLeftBottom, _radiusLeftBottom}, Path.Direction.CW);
                    if (_paint != null)
                    {
                        _paint.setColor(_color);
                        canvas.drawPath(_path, _paint);
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
        finally
        {

        }
    }
}
