/*
 * Holds one string and a centre-aligned 16 sp Paint; each setter changes one of them and calls
 * invalidateSelf so the host redraws.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A drawable that draws one line of text, sized to the text; used as the title bar's right button.
 */
public class TextDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public TextDrawable(Context context) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidateSelf();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Centre-aligned text is drawn at the bounds' centre x; the baseline drops by half of
		// ascent plus descent, so with ascent -15 and descent 4 it sits 5.5 px below centre and
		// the glyph box is centred.
		canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		// Rounded up so a host sizing to the intrinsic size keeps the whole text; it follows the
		// current text.
		return (int) Math.ceil(paint.measureText(text));
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) Math.ceil(paint.descent() - paint.ascent());
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
