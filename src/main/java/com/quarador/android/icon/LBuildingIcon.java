/*
 * Draws a building pictogram from the view's current size. Two rounded blocks are drawn in the
 * background colour: a tall one over the left five eighths and a shorter one on the right from a
 * third of the height down. Square windows are then drawn in the icon colour, each side one eighth
 * of the width. The right block gets two windows, and the left a two by three grid aligned to
 * them. The view measures 80 dp times scaleSize wide and 1.05 times that tall.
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
 * @description 大楼图标
 */
public class LBuildingIcon extends View {

	private Paint paint = null;

	private RectF rect = null;

	private Path path = null;

	private float density = 1.0F;

	private float strokeWidth = 0.0F;

	private float unit = 0.0F;

	private float scaleSize = 1.0F;

	private float capSize = 0.0F;

	private float baseWidth = 0.0F;

	private int iconColor = 0;

	private int backgroundColor = 0;

	public LBuildingIcon(Context context) {
		super(context);
		init();
	};

	private void init() {
		try {
			this.density = FrameworkManager.getInstance().getDensity();

			this.unit = 1.0F * this.density;
			this.strokeWidth = 0.8F * this.density;
			this.capSize = 22 * this.density;
			this.baseWidth = 80 * this.density;

			this.iconColor = 0xFFFFFFFF;
			this.backgroundColor = Color.parseColor("#67ace1");

			this.paint = new Paint();

			if (this.paint != null) {
				this.paint.setAntiAlias(true);
			}

			this.rect = new RectF();
			this.path = new Path();
		} catch (Exception e) {
		}
	}

	/**
	 * 设置图标主体颜色
	 * 
	 * @param color
	 */
	public void setColor(final int color) {
		this.iconColor = color;
	}

	/**
	 * 填充icon的背景色
	 */
	@Override
	public void setBackgroundColor(final int clr) {
		// Only records the colour used for the blocks; the View's own background is untouched and
		// no redraw is requested.
		this.backgroundColor = clr;
	}

	/**
	 * 设置放大倍率
	 * 
	 * @param scale
	 */
	public void setScaleSize(final float scale) {
		this.scaleSize = scale;
	}

	/**
	 * 设置笔画粗细
	 * 
	 * @param width
	 */
	public void setStrokeWidth(final float width) {
		this.strokeWidth = width * this.density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			int width = (int) (this.baseWidth * this.scaleSize);

			if (getVisibility() == GONE) {
				setMeasuredDimension(0, 0);
			} else {
				// Density 2 and scale 1 give 160 wide and 168 tall.
				setMeasuredDimension(width, (int) (width * 1.05));
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (canvas == null || this.paint == null || this.rect == null) {
				return;
			}

			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(this.backgroundColor);
			// 绘制背景
			this.rect.left = 0;
			this.rect.top = 0;
			// getWidth() / 8 is integer division, so at 160 wide the tall block ends at 100.
			this.rect.right = (getWidth() / 8) * 5;
			this.rect.bottom = getHeight();
			canvas.drawRoundRect(this.rect, this.unit, this.unit, this.paint);

			this.rect.left = (getWidth() / 8) * 5;
			this.rect.top = (getHeight() / 3);
			this.rect.right = getWidth();
			this.rect.bottom = getHeight();
			canvas.drawRoundRect(this.rect, this.unit, this.unit, this.paint);

			// 外观
			this.paint.setColor(this.iconColor);

			// brickWidth takes the integer quotient before becoming a float.
			float brickWidth = (getWidth() / 8);
			float tempHeight = (getHeight() / 3) * 2 / 2;
			// The two right windows, separated by one brick, are centred in the lower block
			// vertically and in the last two fifths of the width horizontally: at 160 by 168, with
			// brick 20, the top window starts at 56 + (56 - 30) = 82.
			float ftmBodyTopY = (getHeight() / 3) + (tempHeight - brickWidth * 3 / 2);
			float ftmBodyTopX = (getWidth() / 5) * 3 + ((getWidth() / 5) * 2 / 2 - brickWidth / 2);

			this.rect.left = ftmBodyTopX;
			this.rect.top = ftmBodyTopY;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = ftmBodyTopX;
			this.rect.top = ftmBodyTopY + brickWidth * 2;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			// The left grid is five bricks tall; it is first centred at (168 - 100) / 2 = 34, then
			// moveY = 168 - 34 - 100 - (168 - 82 - 60) = 8 shifts it so its bottom meets the lower
			// right window's bottom at 142.
			tempHeight = (getHeight() - brickWidth * 5) / 2;

			float trueHiehgt = brickWidth * 5;
			float moveY = getHeight() - tempHeight - trueHiehgt;
			moveY -= (getHeight() - ftmBodyTopY - (brickWidth * 3));

			// save and restore confine the translate to the left grid.
			canvas.save();
			canvas.translate(0, moveY);

			// Left windows sit in brick columns 1 and 3, in rows 0, 2 and 4 of the grid.
			this.rect.left = brickWidth;
			this.rect.top = tempHeight;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = (brickWidth * 3);
			this.rect.top = tempHeight;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = brickWidth;
			this.rect.top = tempHeight + brickWidth * 2;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = (brickWidth * 3);
			this.rect.top = tempHeight + brickWidth * 2;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = brickWidth;
			this.rect.top = tempHeight + brickWidth * 4;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			this.rect.left = (brickWidth * 3);
			this.rect.top = tempHeight + brickWidth * 4;
			this.rect.right = this.rect.left + brickWidth;
			this.rect.bottom = this.rect.top + brickWidth;
			canvas.drawRoundRect(this.rect, 0, 0, this.paint);

			canvas.restore();

		} catch (Exception e) {
		}
	}

}
