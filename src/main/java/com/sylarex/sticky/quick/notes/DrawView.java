/*
 * Freehand drawing layer for the canvas. Each touch-down starts a new path and captures a fresh
 * paint from the current color, size and tool. Move and up events extend that last path, and
 * onDraw replays every path with its own paint in the order they were drawn. Because the paint is
 * captured when the stroke starts, later changes to color, size or tool only affect strokes drawn
 * afterwards.
 */
package com.sylarex.sticky.quick.notes;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// Capa de dibujo a mano alzada que ocupa el lienzo. Cada trazo guarda su pincel.
public class DrawView extends View {

	Editor editor;
	int color;
	float tamanyo;
	int herramienta = 0; // 0=lapiz, 1=pincel, 2=rotulador

	/**
	 * Parallel lists: the path at index i is always drawn with the paint at index i, so every add
	 * and remove touches both lists together.
	 */
	ArrayList<Path> trazos = new ArrayList<Path>();
	ArrayList<Paint> pinceles = new ArrayList<Paint>();

	public DrawView(Editor editor, int color) {
		super(editor);
		this.editor = editor;
		this.color = color;
		this.tamanyo = editor.getTamanyoTrazo();
	}

	public void setColor(int color) {
		this.color = color;
	}

	// Misma escala que Editor.setTamanyoTrazo.
	public void setTamPerc(float perc) {
		// With a 320 px container and perc 0.875, this gives 320 / 10 * 0.875 = 28 px.
		tamanyo = editor.getContenedorWidth() / 10 * perc;
	}

	public void setHerramienta(int herramienta) {
		this.herramienta = herramienta;
	}

	/**
	 * Drops the newest stroke and its paint together. It returns false on an empty layer, so the
	 * caller can tell that nothing was undone.
	 */
	public boolean deshacer() {
		if (trazos.isEmpty())
			return false;
		trazos.remove(trazos.size() - 1);
		pinceles.remove(pinceles.size() - 1);
		invalidate();
		return true;
	}

	Paint nuevoPincel() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(tamanyo);
		// "-1" es la goma: pinta de blanco.
		p.setColor(editor.getColor().equals("-1") ? Color.WHITE : color);
		// Tool 1 blurs the edge by half the stroke width. Tool 2 uses a square cap at half
		// opacity, so over white a blue stroke comes out about (127, 127, 255). Tool 0 keeps the
		// solid round stroke.
		if (herramienta == 1)
			p.setMaskFilter(new BlurMaskFilter(tamanyo / 2, BlurMaskFilter.Blur.NORMAL));
		else if (herramienta == 2) {
			p.setStrokeCap(Paint.Cap.SQUARE);
			p.setAlpha(128);
		}
		return p;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// Only ACTION_DOWN creates a path and paint pair; every later event of the gesture extends
		// the last path in the list.
		case MotionEvent.ACTION_DOWN:
			Path trazo = new Path();
			trazo.moveTo(x, y);
			trazos.add(trazo);
			pinceles.add(nuevoPincel());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			trazos.get(trazos.size() - 1).lineTo(x, y);
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the move and up events of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < trazos.size(); i++)
			canvas.drawPath(trazos.get(i), pinceles.get(i));
	}
}
