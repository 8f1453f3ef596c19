/*
 * Text object on the canvas that adds an optional outline and an optional two-color horizontal
 * gradient on top of the normal TextView drawing. The setters only store state and invalidate, and
 * onDraw applies it on every frame, so the order of setter calls does not matter. Setting a plain
 * fill color clears the gradient.
 */
package com.sylarex.sticky.quick.notes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.widget.FrameLayout;
import android.widget.TextView;

// Texto del lienzo, con borde, degradado y sombra.
public class EdTextView extends TextView implements ObjetoEditorAcciones {

	/**
	 * Null means no outline is drawn.
	 */
	Integer colorBorde;
	/**
	 * Two colors, left edge first and right edge second.
	 */
	int[] degradado;

	public EdTextView(Editor editor) {
		super(editor);
		// Editor.borrarSeleccionado busca la vista por su identificador.
		setId(editor.getNextId());
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setShadowLayer(float radius) {
		// The shadow is always offset 2 px right and down in dark gray; only the radius varies.
		setShadowLayer(radius, 2, 2, Color.DKGRAY);
	}

	public void setTextOutlineColor(int color) {
		colorBorde = color;
		invalidate();
	}

	public void setTextGradientColor(int color1, int color2) {
		degradado = new int[] { color1, color2 };
		invalidate();
	}

	// Un color de relleno quita el degradado.
	@Override
	public void setTextColor(int color) {
		degradado = null;
		super.setTextColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		// The shared paint keeps the gradient from the previous frame, so it is cleared first;
		// otherwise the outline pass would be painted with the gradient instead of colorBorde.
		paint.setShader(null);
		// El borde se pinta primero, con trazo, y el relleno encima.
		if (colorBorde != null) {
			paint.setStyle(Paint.Style.STROKE);
			// For 40 px text the outline is 5 px wide.
			paint.setStrokeWidth(getTextSize() / 8);
			paint.setColor(colorBorde);
			canvas.save();
			// This offset is the same one TextView uses for its text layout, so the outline lines
			// up under the fill.
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			getLayout().draw(canvas);
			canvas.restore();
			// FILL must be restored before the normal draw; if it is not, the fill pass is also
			// drawn as a stroke.
			paint.setStyle(Paint.Style.FILL);
		}
		// The gradient spans the view width, and CLAMP holds the end colors past either edge.
		if (degradado != null)
			paint.setShader(new LinearGradient(0, 0, getWidth(), 0,
					degradado[0], degradado[1], Shader.TileMode.CLAMP));
		super.onDraw(canvas);
	}

	@Override
	public double getAngulo() {
		return getRotation();
	}

	@Override
	public void rotar(double angulo) {
		setRotation((float) angulo);
	}

	@Override
	public int getIdentificador() {
		return getId();
	}
}
