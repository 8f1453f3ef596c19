/*
 * Drawing tests: strokes with each tool, stroke width, eraser, undo across layers, trash, saving
 * and sharing. Each test draws through the window with Dedo, saves, and reads pixels from the
 * saved image, so the checks cover the canvas as written to disk.
 */
package com.sylarex.sticky.quick.notes;

import static com.sylarex.sticky.quick.notes.Dedo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

// Capas de dibujo: trazos, herramientas, grosor, goma, deshacer, papelera, guardar y compartir.
@RunWith(RobolectricTestRunner.class)
public class DibujoTest {

	static boolean blanco(int pixel) {
		return cerca(pixel, Color.WHITE);
	}

	// Pixeles no blancos de la columna x entre y1 e y2.
	static int grosor(Bitmap bm, int x, int y1, int y2) {
		// Strokes in these tests are horizontal, so the non-white pixels in one column give the
		// stroke thickness.
		int n = 0;
		for (int y = y1; y < y2; y++)
			if (!blanco(bm.getPixel(x, y)))
				n++;
		return n;
	}

	@Test
	public void lapizPincelYRotuladorDibujanCadaUnoASuManera() {
		// The first stroke uses the layer that exists on opening, which draws in blue.
		Editor e = abrir("null");
		dibujar(e, 50, 40, 270, 40);
		pulsar(e, R.id.editor_desplegar, R.id.boton_lapiz);
		dibujar(e, 50, 80, 270, 80);
		pulsar(e, R.id.editor_desplegar, R.id.boton_pincel);
		dibujar(e, 50, 120, 270, 120);
		pulsar(e, R.id.editor_desplegar, R.id.boton_rotu);
		dibujar(e, 50, 160, 270, 160);
		Bitmap bm = guardar(e);

		// La capa inicial y el lapiz: trazo azul macizo de 20 px, con borde neto.
		assertTrue(cerca(bm.getPixel(160, 40), Color.BLUE));
		assertTrue(cerca(bm.getPixel(160, 80), Color.BLUE));
		// A 20 px stroke at y 80 covers roughly 70 to 90, so 93 lies just outside it.
		assertTrue(blanco(bm.getPixel(160, 80 + 13)));
		// El pincel difumina el borde; el rotulador es medio transparente.
		assertFalse(blanco(bm.getPixel(160, 120 + 13)));
		assertTrue(cerca(bm.getPixel(160, 160), Color.rgb(127, 127, 255)));
	}

	@Test
	public void laBarraDeGrosorCambiaElAnchoDelTrazo() {
		Editor e = abrir("null");
		pulsar(e, R.id.editor_desplegar, R.id.boton_lapiz);
		View barra = e.findViewById(R.id.contenedorBarraGrosor);
		// Dragging the bar fully left should leave a hairline of 3 px or less.
		arrastrar(barra, 200, 20, 0, 20);
		dibujar(e, 50, 60, 270, 60);
		arrastrar(barra, 0, 20, barra.getWidth(), 20);
		dibujar(e, 50, 140, 270, 140);
		Bitmap bm = guardar(e);

		assertTrue(grosor(bm, 160, 40, 80) <= 3);
		// Extremo derecho: (320 - 40) / 320 del maximo, un decimo del lienzo: 28 px.
		assertTrue(Math.abs(grosor(bm, 160, 100, 180) - 28) <= 3);
	}

	@Test
	public void laGomaPintaDeBlanco() {
		Editor e = abrir("null");
		dibujar(e, 50, 100, 270, 100);
		pulsar(e, R.id.editor_desplegar, R.id.boton_goma);
		// Choosing the eraser sets the color string to "-1".
		assertEquals("-1", e.getColor());
		// The eraser stroke is longer at both ends, so it fully covers the blue one.
		dibujar(e, 40, 100, 280, 100);
		assertTrue(blanco(guardar(e).getPixel(160, 100)));

		// Un lapiz vuelve al color de antes.
		pulsar(e, R.id.editor_desplegar, R.id.boton_lapiz);
		dibujar(e, 50, 150, 270, 150);
		assertTrue(cerca(guardar(e).getPixel(160, 150), Color.BLUE));
	}

	@Test
	public void deshacerQuitaTrazosYLuegoCapasVacias() {
		Editor e = abrir("null");
		dibujar(e, 50, 40, 270, 40);
		dibujar(e, 50, 80, 270, 80);
		pulsar(e, R.id.editor_desplegar, R.id.boton_lapiz);
		dibujar(e, 50, 140, 270, 140);

		// The first undo removes only the stroke on the pencil layer; the two earlier strokes
		// stay.
		pulsar(e, R.id.boton_deshacer);
		Bitmap bm = guardar(e);
		assertTrue(blanco(bm.getPixel(160, 140)));
		assertFalse(blanco(bm.getPixel(160, 80)));

		// La capa del lapiz, ya vacia, se va; los trazos de la anterior siguen.
		pulsar(e, R.id.boton_deshacer);
		assertEquals(1, e.drawViewsList.size());
		assertFalse(blanco(guardar(e).getPixel(160, 80)));

		// With the empty layer gone, the next undo reaches the first layer and removes its newest
		// stroke, at y 80.
		pulsar(e, R.id.boton_deshacer);
		bm = guardar(e);
		assertTrue(blanco(bm.getPixel(160, 80)));
		assertFalse(blanco(bm.getPixel(160, 40)));
	}

	@Test
	public void laPapeleraDejaElLienzoEnBlanco() throws Exception {
		// Opens with a red 100x80 photo as background.
		Editor e = abrir(jpeg(100, 80, Color.RED));
		dibujar(e, 50, 100, 270, 100);
		pulsar(e, R.id.papelera);
		Bitmap bm = guardar(e);
		assertTrue(blanco(bm.getPixel(50, 40)));
		assertTrue(blanco(bm.getPixel(160, 100)));
		// El lienzo sigue recibiendo toques.
		assertSame(e.contenedorEventos, e.contenedor.getChildAt(0));
		// Tocar donde estaba la foto no marca nada: ya no hay objetos.
		tap(e, 50, 40);
		assertEquals(1, e.contenedor.getChildCount());
		assertTrue(e.objetos.isEmpty());
		assertTrue(e.drawViewsList.isEmpty());
	}

	@Test
	public void guardarEscribeLaImagenDelLienzo() {
		Editor e = abrir("null");
		dibujar(e, 50, 100, 270, 100);
		Bitmap bm = guardar(e);
		File f = ultima("saved_");

		// Saved names are "saved_" plus digits with a .jpg extension.
		assertTrue(f.getName().matches("saved_\\d+\\.jpg"));
		assertEquals(e.contenedor.getWidth(), bm.getWidth());
		assertEquals(e.contenedor.getHeight(), bm.getHeight());
		assertTrue(cerca(bm.getPixel(160, 100), Color.BLUE));
		// Saving also shows a toast and hands the file to the media scanner.
		assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
	}

	@Test
	public void compartirGuardaYEnviaLaImagen() {
		Editor e = abrir("null");
		pulsar(e, R.id.botonCompartir);
		// Sharing saves first and then wraps an ACTION_SEND for the new file in a chooser.
		Intent chooser = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		Uri imagen = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(ultima("saved_").getPath(), imagen.getPath());
	}
}
