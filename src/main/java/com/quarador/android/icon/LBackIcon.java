/*
 * Draws a right-angle chevron, or a flat bar, as a square custom View whose pose depends on a
 * direction and on a status where 1 means open. onDraw rotates the canvas about the centre by an
 * angle chosen from direction and status and then strokes the chevron, so changing status swings
 * it between two orientations. HLineSouth shows the bar instead when not open. Only doStatus
 * redraws; the other setters take effect at the next draw or layout.
 */
package com.quarador.android.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.quarador.android.FrameworkManager;

/** 
 * @description 返回按钮矢量图
 */
public class LBackIcon extends View {

	public enum LBackIconDirection {
		// 开方向在左，关方形在下
		EastWest, // 开在左，关在右
		EastSouth, // 开在左，关在下
		WestSouth, // 开在右，关在下
		SouthNorth, // 开在下，关在上
		HLineSouth// 开显示返回，关显示横线
	}

	private Paint paint = null;

	private Path path = null;

	private float density = 1.0F;

	private float baseSize = 0.0F;

	private float strokeWidth = 0.0F;

	private float scaleSize = 1.0F;

	private int color = 0;

	private int status = 0;

	private LBackIconDirection direction = LBackIconDirection.WestSouth;

	public LBackIcon(Context context) {
		super(context);
		init();
	};

	/**
	 * Base size of 18 dp and stroke of 0.8 dp scale with the density from FrameworkManager;
	 * exceptions here are swallowed.
	 */
	private void init() {
		try {
			this.density = FrameworkManager.getInstance().getDensity();
			
			this.baseSize = 18 * this.density;
			this.strokeWidth = 0.8F * this.density;
			this.color = 0xFFFFFFFF;

			this.paint = new Paint();

			if (this.paint != null) {
				this.paint.setAntiAlias(true);
			}

			this.path = new Path();
		} catch (Exception e) {
		}
	}

	/**
	 * 设置笔画粗细
	 * 
	 * @param width
	 */
	public void setStrokeWidth(final float width) {
		// width is taken in dp.
		this.strokeWidth = width * this.density;
	}

	/** 获取自身状态 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置返回箭头的颜色
	 * 
	 * @param color
	 */
	public void setColor(final int color) {
		this.color = color;
	}

	/**
	 * 设置放大倍率
	 * 
	 * @param scale
	 */
	public void setScaleSize(final float scale) {
		this.scaleSize = scale;
	}

	/** 设置打开闭合状态 */
	public void setOpened(boolean opened) {
		this.status = opened ? 1 : 0;
	}

	/** 主动设置自身状态 */
	public void setStatus(int status) {
		// onDraw only tests for 1, so any other value draws as closed.
		this.status = status;
	}

	/** 主动改变自身状态，状态不一致时变化并刷新自身 */
	public void doStatus(int status) {
		if (this.status != status) {
			this.status = status;
			invalidate();
		}
	}

	/** 触发自身状态变化并刷新自身 */
	public void doStatus() {
		// 1 becomes 0, and every other value becomes 1.
		this.status = this.status == 0 ? 1 : 0;
		invalidate();
	}

	/** 设置自身伸缩方向 */
	public void setDirection(LBackIconDirection direction) {
		this.direction = direction;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			if (getVisibility() == GONE) {
				setMeasuredDimension(0, 0);
			} else {
				// Square of 18 dp times scaleSize: density 3 and scale 1 give 54 px.
				setMeasuredDimension((int) (this.baseSize * this.scaleSize), (int) (this.baseSize * this.scaleSize));
			}
		} catch (Exception e) {
		}
	}

	private void drawArrow(Canvas canvas) {
		try {
			if (canvas == null || this.path == null) {
				return;
			}

			// Leg length leaves room for the stroke once rotated, since a square of side length
			// has a diagonal of length times 1.4142: width 54 and stroke 2.4 give (54 - 4.8) /
			// 1.4142 ≈ 34.8.
			final float length = (getWidth() - this.strokeWidth * 2.0F) / 1.4142F;

			this.path.reset();
			// The path goes along the top of a centred square of that side and then down its right
			// side, half a stroke lower, leaving the corner at the top right.
			this.path.moveTo((getWidth() - length) / 2.0F, (getHeight() - length) / 2.0F + this.strokeWidth / 2.0F);
			this.path.lineTo((getWidth() - length) / 2.0F + length, (getHeight() - length) / 2.0F + this.strokeWidth / 2.0F);
			this.path.lineTo((getWidth() - length) / 2.0F + length, (getHeight() - length) / 2.0F + this.strokeWidth / 2.0F + length);

			this.paint.setStrokeWidth(this.strokeWidth);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setColor(this.color);

			canvas.drawPath(this.path, this.paint);
		} catch (Exception e) {
		}
	}

	private void drawBar(Canvas canvas) {
		try {
			if (canvas == null || this.path == null) {
				return;
			}

			this.paint.setStrokeWidth(this.strokeWidth);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setColor(this.color);

			// The bar runs at mid height from half a stroke in on the left to one stroke in on the
			// right.
			canvas.drawLine(this.strokeWidth / 2.0F, getHeight() / 2 - this.strokeWidth / 2.0F, getWidth() - this.strokeWidth, getHeight() / 2 - this.strokeWidth / 2.0F, this.paint);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		try {
			canvas.save();

			// ---------------------- EastSouth LBackIconDirection.EastSouth

			if (this.direction == LBackIconDirection.EastSouth) {
				// Each branch picks one angle for status 1 and another for any other value; for
				// example, EastSouth uses 135 degrees open and 45 closed.
				canvas.rotate(1 == this.status ? 135 : 45, getWidth() / 2, getHeight() / 2);

				drawArrow(canvas);
			} else if (this.direction == LBackIconDirection.WestSouth) {

				// ---------------------- WestSouth LBackIconDirection.WestSouth
				canvas.rotate(1 != this.status ? 225 : 135, getWidth() / 2, getHeight() / 2);

				drawArrow(canvas);
			} else if (this.direction == LBackIconDirection.EastWest) {

				// ---------------------- EastWest LBackIconDirection.EastWest
				canvas.rotate(1 == this.status ? 225 : 45, getWidth() / 2, getHeight() / 2);

				drawArrow(canvas);
			} else if (this.direction == LBackIconDirection.SouthNorth) {

				// ---------------------- SouthNorth LBackIconDirection.SouthNorth
				canvas.rotate(1 != this.status ? -45 : 135, getWidth() / 2, getHeight() / 2);

				drawArrow(canvas);
			} else if (this.direction == LBackIconDirection.HLineSouth) {

				// ---------------------- LBackIconDirection.HLineSouth
				if (1 == this.status) {
					canvas.rotate(135.0F, getWidth() / 2, getHeight() / 2);

					drawArrow(canvas);
				} else {
					drawBar(canvas);
				}

			}

			// save and restore keep the rotation from affecting later drawing on this canvas.
			canvas.restore();

		} catch (Exception e) {
		}
	}

}
