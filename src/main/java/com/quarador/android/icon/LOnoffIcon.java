/*
 * Custom view that draws an on/off switch: a pill-shaped track filled with one of two colors, and
 * a white circular thumb at the left end when off or the right end when on. The state is an int
 * set through either setChecked overload, each of which schedules a redraw; onDraw reads it to
 * pick the track color and the thumb side.
 */
package com.quarador.android.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quarador.android.FrameworkManager;

public class LOnoffIcon extends View 
{
	private Paint paint = null;
	
	private float density = 1F;
	
	private int currentColor = 0;
	private int offBorderColor = 0;
	
	private float baseWidth = 0F;
	
	private float scaleSize = 1F;
	
	private float strokeWidth = 0F;

	/**
	 * 0 means off. onDraw treats every other value as on, while isChecked is true only for exactly
	 * 1.
	 */
	private int checkedState = 0;
	
	private int onTrackColor = 0;
	private int offTrackColor = 0;
	
	public LOnoffIcon(Context context) 
	{
		super(context);
	
		init();
	}

	private void init()
	{
		try 
		{
			density = FrameworkManager.getInstance().getDensity();
			
			// Track width at scale 1; the height is always half of it.
			baseWidth = 42 * density;
			strokeWidth = 1 * density;
			
			offBorderColor = Color.parseColor("#E0E0E0");
			onTrackColor = Color.parseColor("#5B99EE");
			offTrackColor = Color.parseColor("#F5F5F5");
			
			paint = new Paint();
			
			if(null != paint)
			{
				paint.setAntiAlias(true);				
			}
		} 
		catch (Exception e) 
		{
		}
	}

	public void setScaleSize(float scaleSize)
	{
		this.scaleSize = scaleSize;
	}
	
	/**
	 * 
	 * getChecked:(获取逻辑值). <br/>
	*/
	public int getChecked()
	{
		return checkedState;
	}
	
	
	public boolean isChecked()
	{
		return 1 == checkedState;
	}
	
	/**
	 * 
	 * setChecked:(设置逻辑值).
	 * 1为 true，0为 false<br/>
	 * 
	 * @param checked
	*/
	public void setChecked(int checked)
	{
		this.checkedState = checked;	
		// postInvalidate lets this be called from threads other than the UI thread.
		postInvalidate();
	}
	
	/**
	 * 
	 * setChecked:(设置逻辑值).<br/>
	 * 
	 * @param cheaked
	*/
	public void setChecked(boolean cheaked)
	{
		checkedState = cheaked ? 1 : 0;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		try 
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// At density 3 and scale 1 the switch is 42 * 3 = 126 px wide and 63 px high; this
			// replaces whatever super.onMeasure set.
			int width = (int)(baseWidth * scaleSize);
			int height = (int)(width * 0.5F);
			
			// Any visibility other than VISIBLE, INVISIBLE included, measures as 0 by 0.
			if(View.VISIBLE == getVisibility())
			{
				setMeasuredDimension(width, height);	
			}
			else
			{
				setMeasuredDimension(0, 0);	
			}
		} 
		catch (Exception e) 
		{
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		try 
		{
			if(0 == checkedState)
			{
				currentColor = offTrackColor;
			}
			else
			{
				currentColor = onTrackColor;
			}
			
			if(null != canvas && null != paint)
			{
				//绘制轨道
				paint.setColor(currentColor);
				paint.setStyle(Paint.Style.FILL);
				// The track is a pill: end circles of radius height/2 joined by the rect between
				// their centers.
				canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
				canvas.drawCircle(getWidth() - getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
				canvas.drawRect(getHeight() / 2, 0, getWidth() - getHeight() / 2, getHeight(), paint);
				
				//绘制 thumb
				if(0 == checkedState)
				{
					//绘制圆形底色
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
					
					//绘制圆形边框
					paint.setColor(offBorderColor);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(strokeWidth);	
					// The radius shrinks by half the stroke so the border stays inside the view.
					canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 2 - strokeWidth / 2F, paint);
				}
				else
				{
					//绘制圆形底色
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(getWidth() - getHeight() / 2, getHeight() / 2, getHeight() / 2, paint);
					
					//绘制圆形边框
					paint.setColor(currentColor);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(strokeWidth);
					canvas.drawCircle(getWidth() - getHeight() / 2, getHeight() / 2, getHeight() / 2 - strokeWidth / 2F, paint);
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}  
}
