/*
 * Draws a selection mark as a circle with a tick inside. State 0 draws an outlined circle and a
 * grey tick, and 1 a dashed outline and a grey tick. State 2 draws a filled circle in
 * checkedBackgroundColor with a tick in checkedColor; any other value outlines the circle and uses
 * checkedColor for the tick. The setChecked methods redraw; other setters wait for the next draw
 * or layout.
 */
package com.quarador.android.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.quarador.android.FrameworkManager;

/** 可选框控件 */
public class LCheckIcon extends View {

	private int density = 1;

	private Paint paint = null;

	private RectF rect = null;

	private PathEffect pathEffect = null;

	private int uncheckedColor = Color.rgb(233, 233, 233);

	private int checkedBackgroundColor = Color.rgb(34, 150, 231);

	private int checkedColor = Color.WHITE;

	private float strokeWidth = 0.0F;

	private float lineWidth = 0.0F;

	private int checkedState = 0;

	private float cornerRadius = 0.0F;

	private float baseSize = 0.0F;

	private float scaleSize = 1.0F;

	// 是否画外圆
	private boolean drawCircle = true;

	public LCheckIcon(Context context) {
		super(context);

		// Density is cast to int, so 1.5 scales as 1 and 2.75 as 2.
		this.density = (int) FrameworkManager.getInstance().getDensity();

		this.baseSize = 80 * this.density;
		this.strokeWidth = 2 * this.density;
		this.lineWidth = 1 * this.density;
		this.cornerRadius = 0.6F * this.density;

		this.paint = new Paint();
		this.rect = new RectF();

		// Dash and gap lengths, used for the state 1 outline, scale with the same integer density.
		this.pathEffect = new DashPathEffect(new float[] { 0.8F * this.density, 1 * this.density, 0.8F * this.density, 1 * this.density }, 0);
	}

	/**
	 * 勾选时的外圆背景
	 * 
	 * @param color
	 */
	public void setCheckedBackgroundColor(int color) {
		this.checkedBackgroundColor = color;
	}

	/**
	 * 勾选时的对号颜色
	 */
	public void setCheckedColor(int color) {
		this.checkedColor = color;
	}

	/**
	 * 未勾选时的边框颜色
	 */
	public void setUnCheckedColor(int color) {
		this.uncheckedColor = color;
	}

	/**
	 * 是否需要外圆
	 */
	public void setDrawcircle(boolean isDraw) {
		this.drawCircle = isDraw;
	}

	/** 获取自身状态数值 */
	public int getChecked() {
		return this.checkedState;
	}

	/** 主动设置控件状态 */
	public void setChecked(final int state) {
		this.checkedState = state;

		invalidate();
	}

	/** 获取自身状态:返回为boolean时 */
	public boolean isChecked() {
		// Only state 2 counts as checked; setChecked(false) gives 0, never 1.
		return (2 == this.checkedState);
	}

	/** 设置自身状态：bool为true时为选中状态 */
	public void setChecked(boolean bool) {
		this.checkedState = bool ? 2 : 0;
		invalidate();
	}

	public void setScaleSize(final float scale) {
		this.scaleSize = scale;
	}

	public void setStrokeWidth(final float width) {
		// width is in dp, multiplied by the truncated density.
		this.strokeWidth = width * this.density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// When the view is not VISIBLE, the size from super.onMeasure is kept.
			if (getVisibility() == VISIBLE) {
				// 经过放大缩小的的值
				final int size = (int) (this.baseSize * this.scaleSize);
				setMeasuredDimension(size, size);
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (canvas == null || this.paint == null) {
				return;
			}

			// Resetting on each draw drops the dash effect that state 1 set, so other states draw
			// solid lines.
			this.paint.reset();
			this.paint.setAntiAlias(true);
			this.paint.setFilterBitmap(true);

			// ---------------------- 绘制外圆，状态为1时为虚线
			if (this.drawCircle) {
				this.paint.setStyle(2 == this.checkedState ? Paint.Style.FILL : Paint.Style.STROKE);
				this.paint.setColor(2 == this.checkedState ? this.checkedBackgroundColor : this.uncheckedColor);
				this.paint.setStrokeWidth(this.lineWidth);

				if (1 == this.checkedState) {
					this.paint.setPathEffect(this.pathEffect);
				}

				// The radius subtracts half the line width so the stroke stays inside the view:
				// 160 wide at density 2 gives 80 - 1 = 79.
				canvas.drawCircle((float) (getWidth() / 2.0), (float) (getHeight() / 2.0), (float) (Math.min(getWidth() / 2, getHeight() / 2) - this.lineWidth / 2.0), this.paint);
			}

			// ---------------------- 绘制中心的对号
			this.paint.setStrokeWidth(this.strokeWidth);
			this.paint.setStyle(Paint.Style.STROKE);
			if (0 == this.checkedState) {
				this.paint.setColor(this.uncheckedColor);
			} else if (1 == this.checkedState) {
				this.paint.setColor(this.uncheckedColor);
			} else {
				this.paint.setColor(this.checkedColor);
			}

			canvas.save();
			canvas.rotate(225.0F, getWidth() / 2, getHeight() / 2);

			if (this.rect != null) {
				this.rect.set((float) (getWidth() / 4.0), (float) (getHeight() / 8.0), (float) (getWidth() / 4.0 * 3.0), (float) (getHeight() / 8.0 * 7.0));
				// The clip is the rectangle shifted up and left by a stroke, while drawing is
				// shifted down and right by a stroke, so only the left and top sides show: an L
				// that the 225 degree turn makes into the tick.
				canvas.clipRect(
						(float) (getWidth() / 4.0 - this.strokeWidth),
						(float) (getHeight() / 8.0 - this.strokeWidth), 
						(float) (getWidth() / 4.0 * 3.0 - this.strokeWidth), 
						(float) (getHeight() / 8.0 * 7.0 - this.strokeWidth), 
						Region.Op.INTERSECT);
				canvas.translate(this.strokeWidth, this.strokeWidth);
				canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.paint);
			}
			canvas.restore();

		} catch (Exception e) {
		}
	}

}
