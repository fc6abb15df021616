/*
 * Custom view showing a circular play/pause button that can also run a spinning red progress arc.
 * A click flips status between 0 (play triangle) and 1 (pause bars) and notifies the listener, but
 * only while clicks are enabled. start() turns clicks off and hands a loop to
 * FrameworkManager.doTask; that loop advances the arc angle and posts redraws from its own thread.
 * stop() and rest() clear the running flag, and the loop's finally block restores clicks. The
 * triangle path is rebuilt in every onMeasure from the measured size, so it appears only after a
 * measure pass.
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

public class LPlayerIcon extends View implements View.OnClickListener 
{
	public interface ILPlayerIconListener
	{
		void onLPlayerIconStatusChanged(View sender, int status);
	}
	
	private Paint paint = null;
	private Path playPath = null;
	
	private RectF bounds = null;
	
	private float density = 1F;
	
	private float scaleSize = 1F;
	private float arcRadius = 0F;
	/**
	 * Applied to the triangle in onDraw; -30 degrees turns its upward corner to point right.
	 */
	private float rotationAngle = 0F;
	private float strokeWidth = 0F;
	private float progressStrokeWidth = 0F;
	private int status = 0;
	private int color = 0;
	
	/**
	 * Start angle of the progress arc in degrees. In Android's clockwise-from-3-o'clock angles,
	 * 270 is straight up.
	 */
	private float arcStartAngle = 270F;
	private float sweepAngle = 0F;
	
	private float size = 0F;
	
	private volatile boolean clickEnabled = true;	
	private volatile boolean running = false;	
	// The loop that start() began last; an older loop ends and leaves the flags alone.
	private volatile Runnable loop = null;
	
	private ILPlayerIconListener listener = null;
	
	public LPlayerIcon(Context context)
	{
		super(context);
		
		init();
		setOnClickListener(this);	
	}

	/**
	 * 
	 * init:(初始化).<br/>
	*/
	private void init()
	{
		try 
		{
			density = FrameworkManager.getInstance().getDensity();			
			size = 80 * density;
			strokeWidth = 0.8F * density;
			progressStrokeWidth = 1.6F * density;
			arcRadius = 2.6F * density;
			// Arc length in degrees, scaled by density: 24 degrees at density 3.
			sweepAngle = 8 * density;
			
			rotationAngle = -30F;
			
			color = Color.rgb(197, 197, 255);
			
			paint = new Paint();
			
			if(null != paint)
			{
				paint.setAntiAlias(true);
				paint.setColor(Color.BLUE);
			}
			
			playPath = new Path();
			bounds = new RectF();
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * 
	 * buildPlayPath:(创建播放按钮外形).<br/>
	*/
	private void buildPlayPath()
	{
		try 
		{
			// Half of the shorter measured side, which is the distance from the center to the
			// nearest edge.
			int centerLength = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2;
			
			if(null != playPath)
			{
				playPath.reset();
				
				final float center_y = getMeasuredHeight() / 2;
				
				//V形三个顶点坐标
				final float left_x = getMeasuredWidth() / 2;
				// Center of the first rounded corner: on the vertical center line, 2*arcRadius
				// below the top edge.
				final float left_y = (getMeasuredHeight() / 2) - centerLength + 2 * arcRadius;				
				// This is the point at 210 degrees on that corner's circle (cos -sqrt(3)/2, sin
				// -1/2), where the first 120-degree arc begins.
				final float top_x = (float) (left_x - Math.pow(3, 0.5) / 2 * arcRadius);
				final float top_y = (left_y - arcRadius / 2F);
				
				//从V形顶部顶点出发，绘制一边的R=arcRadius的圆弧，再绕中心旋转顶点，继续绘制第二边圆弧，之后以此类推				
				playPath.moveTo(top_x, top_y);
				RectF rectF = new RectF();
				rectF.left = left_x - arcRadius;
				rectF.top = left_y - arcRadius;
				rectF.right = rectF.left + 2 * arcRadius;
				rectF.bottom = rectF.top + 2 * arcRadius;
				playPath.arcTo(rectF, 210, 120);
				
				// Rotates the first corner center about the view center by 240 degrees. The
				// x-difference term is zero because that corner lies on the center line; with an
				// offset of -d this gives (cx + 0.87d, cy + 0.5d), the lower-right corner.
				final float right_x = (float) ((left_x - left_x) * Math.cos(Math.toRadians(240)) + (left_y - center_y) * Math.sin(Math.toRadians(240)) + left_x);
				final float right_y = (float) (-(left_x - left_x) * Math.sin(Math.toRadians(240)) + (left_y - center_y) * Math.cos(Math.toRadians(240)) + center_y);
				rectF.left = right_x - arcRadius;
				rectF.top = right_y - arcRadius;
				rectF.right = right_x + arcRadius;
				rectF.bottom = right_y + arcRadius;
				playPath.arcTo(rectF, 330, 120);
				
				// Rotating by 120 degrees gives (cx - 0.87d, cy + 0.5d), the lower-left corner, so
				// the three centers form an equilateral triangle pointing up.
				final float last_x = (float) ((left_x - left_x) * Math.cos(Math.toRadians(120)) + (left_y - center_y) * Math.sin(Math.toRadians(120)) + left_x);
				final float last_y = (float) (-(left_x - left_x) * Math.sin(Math.toRadians(120)) + (left_y - center_y) * Math.cos(Math.toRadians(120)) + center_y);
				rectF.left = last_x - arcRadius;
				rectF.top = last_y - arcRadius;
				rectF.right = last_x + arcRadius;
				rectF.bottom = last_y + arcRadius;
				// A start of 450 equals 90 degrees. Each arc sweeps 120, so the three arcs turn a
				// full 360, and arcTo's connecting lines form the straight edges between them.
				playPath.arcTo(rectF, 450, 120);
				
				playPath.close();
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
	
	public void setListener(ILPlayerIconListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 
	 * setStatus:(设置控件当前状态 0：停止态 1：播放态).<br/>
	 * 
	 * @param status
	*/
	public void setStatus(int status)
	{
		this.status = status;
		postInvalidate();
	}
	
	/**
	 * 
	 * stop:(停止播放).<br/>
	*/
	public void stop()
	{
		running = false;
	}
	
	/**
	 * 
	 * start:(开始播放).<br/>
	*/
	public void start()
	{
		// A second start while running is ignored, so only one loop advances the angle.
		if (running)
			return;
		
		status = 0;		
		arcStartAngle = 270F;
		
		clickEnabled = false;
		
		running = true;
		
		// The field is assigned before doTask is called, so the loop's identity check sees its own
		// Runnable.
		FrameworkManager.getInstance().doTask(loop = new Runnable() {
			
			@Override
			public void run() 
			{
				try
				{			
					long lastTime = System.currentTimeMillis();
					long currentTime = System.currentTimeMillis();
					
					while(running && loop == this)				
					{
						// Advances one degree after more than 20 ms, so a full turn of 361 steps
						// takes at least about 361 * 21 ms, roughly 7.6 s.
						if(20 < (currentTime - lastTime))
						{
							lastTime = System.currentTimeMillis();
							
							++arcStartAngle;
							
							// Wraps to 0 once past 360; the value 360 itself is drawn once.
							if(360F < arcStartAngle )
								arcStartAngle = 0F;
							
							postInvalidate();
						}
						
						currentTime = System.currentTimeMillis();
						
						// The loop does not sleep; yield only offers the CPU to other threads.
						Thread.yield();
					}
				} 
				catch (Exception e) 
				{
				}
				finally
				{
					// Runs on normal exit and on exception, so clicks always come back once the
					// current loop ends.
					if (loop == this)
					{
						running = false;
						clickEnabled = true;
					}
				}
				
			}
		});
	}
	
	/**
	 * 
	 * rest:(初始化控件状态).<br/>
	*/
	public void rest()
	{
		// Unlike stop, which leaves clicks off until the loop notices, this resets status and
		// enables clicks at once; the loop then exits on its next check.
		status = 0;
		running = false;
		clickEnabled = true;
		
		postInvalidate();
	}
	
	/**
	 * 
	 * setStrokeWidth:(设置边框宽度).<br/>
	 * 
	 * @param strokeWidth
	*/
	public void setStrokeWidth(float strokeWidth)
	{
		this.strokeWidth = strokeWidth * density;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		try 
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int width = (int)(size * scaleSize);
			int height = width;
			
			if(View.GONE == getVisibility())
			{
				setMeasuredDimension(0, 0);	
			}
			else
			{
				setMeasuredDimension(width, height);	
			}
				
			// Called after setMeasuredDimension so the path uses the new measured size.
			buildPlayPath();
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
			if ((null != canvas) && (null != paint)) 
			{
				paint.setColor(color);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);				
				
				float radius = Math.min(getWidth() / 2, getHeight() / 2);
				
				canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius - strokeWidth / 2F, paint);
				
				paint.setStyle(Paint.Style.FILL);
				
				canvas.save();
				// Status 0 draws the play triangle; any other status draws the pause bars.
				if (0 == status)
				{	
					canvas.scale(0.5F, 0.5F, getWidth() / 2, getHeight() / 2);
					// Half size about the center, then -30 degrees: the corners at screen angles
					// -90, 30 and 150 move to -120, 0 and 120, so one corner points right.
					canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
					if (null != paint && null != playPath)
					{
						canvas.drawPath(playPath, paint);						
					}
				}
				else
				{
					//Pause					
					bounds.left = 0;
					bounds.top = 0;
					// Each bar is half the width less 2 units; the second copy is translated 2
					// units past the middle, which leaves a 4-unit gap in the scaled space.
					bounds.right = getWidth() / 2 - 2 * density;
					bounds.bottom = getHeight();
					
					canvas.scale(0.4F, 0.4F, getWidth() / 2, getHeight() / 2);
					
					canvas.drawRoundRect(bounds, getWidth() / 4, getHeight() / 4, paint);
					
					canvas.translate(getWidth() / 2 + 2 * density, 0);
					
					canvas.drawRoundRect(bounds, getWidth() / 4, getHeight() / 4, paint);
				}
				canvas.restore();				
					
				// The red arc is drawn only while a loop is running, inset by half its stroke so
				// it stays inside the view.
				if(running)
				{					
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(progressStrokeWidth);
					paint.setColor(Color.RED);					
					
					bounds.left = progressStrokeWidth / 2;
					bounds.top = progressStrokeWidth / 2;
					bounds.right = getWidth() - progressStrokeWidth / 2F;
					bounds.bottom = getHeight() - progressStrokeWidth / 2F;
				
					//Progress					
					canvas.drawArc(bounds, arcStartAngle, sweepAngle, false, paint);
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Clicks are ignored while the loop started by start() is active.
		if(clickEnabled)
		{			
			status = (0 == status ? 1 : 0);			
			// Uses invalidate rather than postInvalidate because click callbacks arrive on the UI
			// thread.
			invalidate();
			
			if (null != listener)
			{
				listener.onLPlayerIconStatusChanged(this, status);				
			}
		}
	}
}
