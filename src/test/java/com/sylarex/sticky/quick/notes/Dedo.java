/*
 * Test helpers that drive the Editor like a finger. abrir starts it with an "img" extra, pulsar
 * clicks buttons, and tocar builds multi-pointer MotionEvents that arrastrar, dibujar, tap and
 * pellizcar combine into gestures. After each step the main looper is drained so posted work has
 * run before assertions. The rest saves and reads output from the app folder, writes solid-color
 * JPEGs, and compares colors with a tolerance.
 */
package com.sylarex.sticky.quick.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Ayudas de los tests: abren el Editor y lo usan como lo hace un dedo.
class Dedo {

	/**
	 * Pass "null" for a blank note, or a file path to open that image.
	 */
	static Editor abrir(String img) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Editor.class);
		i.putExtra("img", img);
		return Robolectric.buildActivity(Editor.class, i).setup().get();
	}

	static void pulsar(Editor e, int... ids) {
		for (int id : ids) {
			// Drains the looper before each click so menus opened by the previous click are shown,
			// and once more after the last one.
			shadowOf(Looper.getMainLooper()).idle();
			e.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Un evento con un punto (x, y) por dedo.
	static void tocar(View v, int accion, float... xy) {
		// Pairs are read as (x, y) per pointer, and pointer ids are 0, 1, ... in order; an odd
		// trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Both times are 0 and the pressure and size are 1, which is enough for views that only
		// read actions and coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void arrastrar(View v, float x1, float y1, float x2, float y2) {
		tocar(v, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++)
			tocar(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		tocar(v, MotionEvent.ACTION_UP, x2, y2);
	}

	// Arrastre sobre la ventana, en coordenadas del lienzo (que empieza en la esquina).
	static void dibujar(Editor e, float x1, float y1, float x2, float y2) {
		arrastrar(e.getWindow().getDecorView(), x1, y1, x2, y2);
	}

	static void tap(Editor e, float x, float y) {
		View ventana = e.getWindow().getDecorView();
		tocar(ventana, MotionEvent.ACTION_DOWN, x, y);
		tocar(ventana, MotionEvent.ACTION_UP, x, y);
	}

	// Dos dedos: el primero queda en (x, y), el segundo va de (x2, y2) a (x3, y3).
	static void pellizcar(Editor e, float x, float y, float x2, float y2, float x3, float y3) {
		View ventana = e.getWindow().getDecorView();
		tocar(ventana, MotionEvent.ACTION_DOWN, x, y);
		// Action index 1 marks the second pointer going down; the pointer-up below lifts the same
		// one.
		tocar(ventana, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x2, y2);
		tocar(ventana, MotionEvent.ACTION_MOVE, x, y, x2, y2);
		tocar(ventana, MotionEvent.ACTION_MOVE, x, y, x3, y3);
		tocar(ventana, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x3, y3);
		tocar(ventana, MotionEvent.ACTION_UP, x, y);
	}

	static File carpeta() {
		// Folder where the Editor writes saved and resized images.
		return new File(Environment.getExternalStorageDirectory(), "StickyQuickNotes");
	}

	// Pulsa Guardar y lee la imagen guardada.
	static Bitmap guardar(Editor e) {
		pulsar(e, R.id.botonGuardar);
		// The file just written is taken as the one with the highest name among those starting
		// with "saved_".
		return BitmapFactory.decodeFile(ultima("saved_").getPath());
	}

	static File ultima(String prefijo) {
		File ultima = null;
		// Names are compared as strings, and the result is null when no file matches.
		for (File f : carpeta().listFiles())
			if (f.getName().startsWith(prefijo) && (ultima == null || f.getName().compareTo(ultima.getName()) > 0))
				ultima = f;
		return ultima;
	}

	static String jpeg(int ancho, int alto, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		// A solid color survives JPEG at quality 95 only approximately, which is why tests compare
		// with cerca.
		bm.eraseColor(color);
		File f = File.createTempFile("foto", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return f.getPath();
	}

	static boolean cerca(int pixel, int color) {
		// Each RGB channel must differ by less than 40, and alpha is ignored.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	// Cuantos pixeles de la vista, dibujada sola, son de ese color.
	static int pixeles(View v, int color) {
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// A white background makes transparent areas count as white, so only what the view paints
		// is counted.
		bm.eraseColor(Color.WHITE);
		v.draw(new Canvas(bm));
		int n = 0;
		for (int x = 0; x < bm.getWidth(); x++)
			for (int y = 0; y < bm.getHeight(); y++)
				if (cerca(bm.getPixel(x, y), color))
					n++;
		return n;
	}
}
