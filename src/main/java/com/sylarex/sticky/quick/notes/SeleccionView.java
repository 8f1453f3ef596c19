/*
 * Selection box that copies the selected object's rotation, with a red delete mark in the
 * top-right corner. It only takes touches on that mark, and deletes the selected object when the
 * finger lifts.
 */
package com.sylarex.sticky.quick.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// Cuadro de seleccion del objeto, girado como el, con la marca de borrar en la esquina superior
// derecha.
public class SeleccionView extends View {

	Editor editor;
	Paint paint = new Paint();
	float marca;

	public SeleccionView(Context context, double angulo, Editor editor) {
		super(context);
		this.editor = editor;
		setRotation((float) angulo);
		// Mark size is 20 dp converted to pixels; at density 1 it is 20 px.
		marca = 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(0, 164, 249));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		// Inset by 1 px so the 3 px outline stays within the view.
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(getWidth() - marca, 0, getWidth(), marca, paint);
	}

	// Solo se queda con los toques sobre la marca; los demas siguen hacia los eventos del lienzo.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With width 100 and mark 20, a touch at (90, 10) is kept and one at (70, 10) goes through
		// to the canvas.
		if (event.getX() < getWidth() - marca || event.getY() > marca)
			return false;
		// Deletion waits for the lift, but the down event still returns true so this view gets
		// that lift.
		if (event.getAction() == MotionEvent.ACTION_UP)
			editor.borrarSeleccionado();
		return true;
	}
}
