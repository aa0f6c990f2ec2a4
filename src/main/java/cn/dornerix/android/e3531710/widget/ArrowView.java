/*
 * Draws a filled dark grey triangle pointing down, with its base on the top edge and its tip at
 * posX on the bottom edge.
 */
package cn.dornerix.android.e3531710.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弹出菜单下方指向按钮的箭头
 */
public class ArrowView extends View {
	private int posX;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
	}

	public void setPosX(int posX) {
		this.posX = posX;
		// invalidate schedules onDraw, so the arrow moves at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		Path path = new Path();
		// The half-width equals the height: height 10 and posX 50 give corners (40,0) and (60,0)
		// and a tip at (50,10).
		path.moveTo(posX - h, 0);
		path.lineTo(posX + h, 0);
		path.lineTo(posX, h);
		path.close();
		canvas.drawPath(path, paint);
	}
}
