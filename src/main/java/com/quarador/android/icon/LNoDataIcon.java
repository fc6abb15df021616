/*
 * Custom view that draws an empty-state graphic: a circle holding a half-size rounded card with
 * two lines, an LSearchIcon drawn into the card's open lower-right quarter, and an optional label
 * beside or below it. All lengths come from the density read once in init, so the setters that
 * take lengths multiply by it. onMeasure derives iconSize and the text metrics that onDraw reuses,
 * so drawing depends on a measure pass having run first. The orientation decides whether the label
 * extends the width or the height.
 */
package com.quarador.android.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.quarador.android.FrameworkManager;
import com.quarador.android.UIManager;

public class LNoDataIcon extends View
{
	public static enum LNoDataIconOrientation
	{
		VERTICAL, HORIZONTAL
	};
	
	private Paint strokePaint = null;
	private TextPaint textPaint = null;
	
	private RectF bounds = null;
	private Path path = null;
	
	/**
	 * Pixels per density unit, read once in init; it stays 1 if that lookup throws, since init
	 * swallows exceptions.
	 */
	private float density = 1F;
	
	private float scaleSize = 1F;	
	private float strokeWidth = 0F;
	private int color = 0;
	
	private float textGap = 0F;
	private float textSize = 0F;
	private float textWidth = 0F;
	private float textHeight = 0F;
	private float textBaselineOffset = 0F;
	private int textColor = 0;
	private String text = "暂无数据";
	
	/**
	 * Side of the square graphic in pixels, set only in onMeasure and read by onDraw.
	 */
	private float iconSize = 0F;
	
	LSearchIcon searchIcon = null;
	
	private LNoDataIconOrientation orientation = LNoDataIconOrientation.HORIZONTAL;
	
	public LNoDataIcon(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		try 
		{
			density = FrameworkManager.getInstance().getDensity();
			
			strokeWidth = 0.8F * density;
			color = Color.rgb(179, 219, 255);
			
			// The font size is scaled the same way as in setTextSize, so both hold pixels.
			textSize = UIManager.getInstance().FontSize16 * density;
			textColor = Color.rgb(98, 98, 98);
			
			strokePaint = new Paint();
			
			if(null != strokePaint)
			{
				strokePaint.setAntiAlias(true);				
			}
			
			textPaint = new TextPaint();
			
			if(null != textPaint)
			{
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setAntiAlias(true);				
			}	
			
			bounds = new RectF();
			path = new Path();
			
			searchIcon = new LSearchIcon(this.getContext());
		} 
		catch (Exception e) 
		{
		}
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTextSize(float textSize)
	{
		// Takes unscaled units and stores pixels. Like the other setters, it neither invalidates
		// nor requests layout, so the change shows only on the next measure and draw.
		this.textSize = textSize * density;
	}
	
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
	
	public void setScaleSize(float scaleSize)
	{
		this.scaleSize = scaleSize;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
	
	public void setOrientation(LNoDataIconOrientation orientation)
	{
		this.orientation = orientation;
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
			// 80 units scaled twice: at density 2 and scale 1 this gives 160 px for each side of
			// the graphic before the label is added.
			iconSize = 80 * density * scaleSize;
			
			int width = (int) iconSize;
			int height = (int) iconSize;
			
			if (!TextUtils.isEmpty(text) && null != textPaint)
			{
				textPaint.setTextSize(textSize);
				
				textWidth = textPaint.measureText(text);
				
				final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
				if (null != fontMetrics)
				{
					// Line height is rounded up so the measured size does not cut off descenders.
					textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
					// Offset from the vertical middle of the font box to the baseline; adding it
					// to a center y draws text centered on that y.
					textBaselineOffset = ((fontMetrics.bottom - fontMetrics.top) / 2F) - fontMetrics.bottom;
				}
			}
			
			if (LNoDataIconOrientation.HORIZONTAL == orientation) 
			{			
				if( 0F < textWidth )
				{
					textGap = 4 * density;
					
					// The label sits to the right after a 4-unit gap. With iconSize 160, density 2
					// and a 120 px label, the width is 160 + 8 + 120 = 288.
					width = (int) (width + (textGap + textWidth));
				}
				
				height = (int) Math.max(height, textHeight);
			}
			else if (LNoDataIconOrientation.VERTICAL == orientation) 
			{
				if( 0F < textHeight )
				{
					textGap = 10 * density;
					
					// The label goes below after a 10-unit gap; the width grows only if the label
					// is wider than the graphic.
					height = (int) (height + (textGap + textHeight));
				}
				
				width = (int) Math.max(width, textWidth);
			}
			
			if(null != searchIcon)
			{
				// LSearchIcon is driven by hand here at 0.32 of this view's scale: it is measured,
				// laid out at the origin and later drawn onto this view's canvas.
				searchIcon.setScaleSize(0.32F * scaleSize);
				searchIcon.measure(searchIcon.getMeasuredWidth(), searchIcon.getMeasuredHeight());
				searchIcon.layout(0, 0, searchIcon.getMeasuredWidth(), searchIcon.getMeasuredHeight());
			}			
			
			// The parent's measure specs are ignored; the size is the computed one, or zero when
			// GONE.
			if(View.GONE == getVisibility())
			{
				setMeasuredDimension(0, 0);	
			}
			else
			{
				setMeasuredDimension(width, height);				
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
			if(null != canvas && null != strokePaint)
			{				
				strokePaint.setColor(color);
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(strokeWidth);
				
				if (LNoDataIconOrientation.HORIZONTAL == orientation) 
				{
					if(null != bounds)
					{
						// Inset by half the stroke so the outline stays inside the iconSize
						// square.
						bounds.set(strokeWidth / 2F, strokeWidth / 2F, iconSize - strokeWidth / 2F, iconSize - strokeWidth / 2F);
						
						canvas.save();
						// Halving about the center maps the 0..iconSize rect onto
						// iconSize/4..3*iconSize/4, which gives a centered card of half the size.
						canvas.scale(0.5F, 0.5F, iconSize / 2F, iconSize / 2F);
						// XOR against the full clip removes this rect. In the scaled space it is
						// the card's lower-right quarter, so that corner of the card is left open.
						canvas.clipRect(iconSize / 2F, iconSize / 2F, iconSize, iconSize, Region.Op.XOR);
						canvas.drawRoundRect(bounds, 2 * density, 2 * density, strokePaint);
						canvas.restore();
					}
					
					// Two lines at 3/8 and 1/2 of the height, inset 2 units from the card's sides;
					// the second stops at the center, where the open quarter begins.
					canvas.drawLine(iconSize / 4F + 2 * density, iconSize / 8F * 3F, iconSize / 4F * 3F - 2 * density, iconSize / 8F * 3F, strokePaint);
					canvas.drawLine(iconSize / 4F + 2 * density, iconSize / 2F, iconSize / 2F, iconSize / 2F, strokePaint);
					
					if(null != searchIcon)
					{
						searchIcon.setColor(color);
						canvas.save();
						// Moving the origin to the center makes LSearchIcon, laid out at 0,0, draw
						// from the top-left of the open quarter.
						canvas.translate(iconSize / 2F, iconSize / 2F);
						searchIcon.draw(canvas);
						canvas.restore();
					}
					
					// The outer circle's radius is reduced by half the stroke so the stroke is not
					// cut at the view edge.
					canvas.drawCircle(iconSize / 2F, iconSize / 2F, (iconSize / 2F) - (strokeWidth / 2F), strokePaint);
					
					if (!TextUtils.isEmpty(text) && null != textPaint)
					{	
						textPaint.setTextSize(textSize);
						textPaint.setColor(textColor);
						
						// The baseline centers the label on the graphic's middle, just past the
						// gap.
						canvas.drawText(text, iconSize + textGap, (iconSize / 2F) + textBaselineOffset, textPaint);
					}
				}
				else if(LNoDataIconOrientation.VERTICAL == orientation)
				{
					if(null != bounds)
					{
						// Same card as in the horizontal case, shifted so the graphic is centered
						// on the view's width.
						bounds.set(getWidth() / 2 - iconSize / 2F + strokeWidth / 2F, strokeWidth / 2F, getWidth() / 2 + iconSize / 2F - strokeWidth / 2F, iconSize - strokeWidth / 2F);
						
						canvas.save();
						canvas.scale(0.5F, 0.5F, getWidth() / 2, iconSize / 2F);
						canvas.clipRect(getWidth() / 2, iconSize / 2F, getWidth(), iconSize, Region.Op.XOR);
						canvas.drawRoundRect(bounds, 2 * density, 2 * density, strokePaint);
						canvas.restore();
					}
					
					canvas.drawLine(getWidth() / 2 - iconSize / 2F * 0.5F + 2 * density, iconSize / 8F * 3F, getWidth() / 2 + iconSize / 2F * 0.5F - 2 * density, iconSize / 8F * 3F, strokePaint);
					canvas.drawLine(getWidth() / 2 - iconSize / 2F * 0.5F + 2 * density, iconSize / 2F, getWidth() / 2, iconSize / 2F, strokePaint);
					
					if(null != searchIcon)
					{
						searchIcon.setColor(color);
						canvas.save();
						canvas.translate(getWidth() / 2, iconSize / 2F);
						searchIcon.draw(canvas);
						canvas.restore();
					}
					
					canvas.drawCircle(getWidth() / 2, iconSize / 2F, (iconSize / 2F) - (strokeWidth / 2F), strokePaint);
					
					if (!TextUtils.isEmpty(text) && null != textPaint)
					{
						textPaint.setTextSize(textSize);
						textPaint.setColor(textColor);
						
						float x = 0F;
						// When the label is as wide as the view or wider, it starts at x 0 instead
						// of being centered.
						if (getWidth() > textWidth)
						{
							x = (getWidth() / 2) - (textWidth / 2F);
						}						
						
						// The baseline centers the label within its textHeight band below the
						// graphic and the gap.
						canvas.drawText(text, x, iconSize + textGap + textHeight / 2F + textBaselineOffset, textPaint);
					}
				}		
			}
		} 
		catch (Exception e) 
		{
		}
	}
}
