/*
 * Tests for images on the canvas: opening with a photo, camera and gallery results, selection,
 * moving, pinch scaling and rotation, deleting through the box mark, stickers, and full-quality
 * saving after low-resolution edits. Results are injected through the activity shadow, and pixels
 * are checked in the saved image.
 */
package com.sylarex.sticky.quick.notes;

import static com.sylarex.sticky.quick.notes.Dedo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// Fotos y stickers del lienzo: abrir, camara, galeria, seleccionar, mover, escalar, girar, borrar.
@RunWith(RobolectricTestRunner.class)
public class ObjetosTest {

	@Test
	public void abrirConFotoLaPoneDeFondo() throws Exception {
		Editor e = abrir(jpeg(100, 80, Color.RED));
		assertEquals(View.GONE, e.findViewById(R.id.menuinicial).getVisibility());
		// The opening photo is both the first object and the bottom child of the container.
		assertSame(e.foto, e.objetos.get(0));
		assertSame(e.foto, e.contenedor.getChildAt(0));
		assertEquals(100, e.foto.getWidth());
		assertTrue(cerca(guardar(e).getPixel(50, 40), Color.RED));
	}

	@Test
	public void camaraAnadeLaFotoRedimensionada() throws Exception {
		Editor e = abrir("null");
		pulsar(e, R.id.cam1);
		assertEquals(View.GONE, e.findViewById(R.id.menuinicial).getVisibility());
		ShadowActivity.IntentForResult pedida = shadowOf(e).getNextStartedActivityForResult();
		// A cancelled result adds no object, even though the initial menu has already been hidden.
		shadowOf(e).receiveResult(pedida.intent, Editor.RESULT_CANCELED, new Intent());
		assertTrue(e.objetos.isEmpty());

		pulsar(e, R.id.editor_desplegar, R.id.boton_cam);
		Intent camara = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		File salida = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(carpeta(), salida.getParentFile());
		// Stands in for the camera app by placing a 200x400 JPEG at the requested output path
		// before the result arrives.
		new File(jpeg(200, 400, Color.GREEN)).renameTo(salida);
		shadowOf(e).receiveResult(camara, Editor.RESULT_OK, null);

		// Vertical: toma el ancho de la pantalla (320) y guarda la proporcion.
		Bitmap redim = BitmapFactory.decodeFile(ultima("").getPath());
		// With prefix "" the newest name in the folder is taken; here it is the resized copy.
		assertTrue(ultima("").getName().endsWith("_redim.jpg"));
		assertEquals(320, redim.getWidth());
		assertEquals(640, redim.getHeight());
		assertEquals(1, e.objetos.size());
		assertTrue(e.objetos.get(0) instanceof EdImageView);
	}

	@Test
	public void galeriaAnadeLaFotoElegida() throws Exception {
		Editor e = abrir("null");
		pulsar(e, R.id.gal1);
		Intent galeria = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		shadowOf(e).receiveResult(galeria, Editor.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(jpeg(60, 60, Color.RED)))));
		assertEquals(1, e.objetos.size());
		assertTrue(cerca(guardar(e).getPixel(30, 30), Color.RED));

		// With activity checks on, Robolectric fails to start intents that nothing resolves, so
		// the second gallery request ends in the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pulsar(e, R.id.editor_desplegar, R.id.boton_gal);
		assertEquals("Please install a File Manager.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seleccionarMoverEscalarYGirar() throws Exception {
		Editor e = abrir(jpeg(100, 80, Color.RED));
		pulsar(e, R.id.botonSeleccionar);
		// Selection mode does not select anything until a tap.
		assertNull(e.objetoSeleccionado);
		tap(e, 20, 20);
		// The selection box takes the photo's 100 px width.
		assertSame(e.foto, e.objetoSeleccionado);
		assertEquals(100, e.cuadroSeleccion.getWidth());

		dibujar(e, 20, 20, 120, 70);
		// Dragging from (20, 20) to (120, 70) moves the photo from (0, 0) by (100, 50).
		assertEquals(100, e.foto.getX(), 0.5);
		assertEquals(50, e.foto.getY(), 0.5);

		// El segundo dedo se aleja 100 px y gira un cuarto de vuelta alrededor del primero.
		pellizcar(e, 130, 60, 230, 60, 130, 260);
		// The finger distance goes from 100 to 200, so 100x80 doubles to 200x160.
		assertEquals(200, e.foto.getWidth());
		assertEquals(160, e.foto.getHeight());
		assertEquals(-270, e.foto.getAngulo(), 0.5);
		assertEquals(-270, e.cuadroSeleccion.getRotation(), 0.5);
	}

	@Test
	public void laMarcaDelCuadroBorraElObjeto() throws Exception {
		Editor e = abrir(jpeg(100, 80, Color.RED));
		pulsar(e, R.id.botonSeleccionar);
		tap(e, 20, 20);
		// (90, 10) falls inside the red mark at the top-right corner of the 100 px box.
		tap(e, 90, 10);
		assertTrue(e.objetos.isEmpty());
		// -1 means the photo was removed from the container as well as from the object list.
		assertEquals(-1, e.contenedor.indexOfChild(e.foto));
		assertTrue(cerca(guardar(e).getPixel(50, 40), Color.WHITE));
	}

	@Test
	public void unStickerSePuedeSeleccionarYMover() {
		Editor e = abrir("null");
		// Adds the sticker directly, without going through the menus.
		e.addStickerLienzo(R.drawable.color16);
		pulsar(e, R.id.botonSeleccionar);
		tap(e, 10, 30);
		assertSame(e.objetos.get(0), e.objetoSeleccionado);
		dibujar(e, 10, 30, 110, 30);
		Bitmap bm = guardar(e);
		// After a 100 px move to the right, red shows at x 120 and the old spot at x 20 is white.
		assertTrue(cerca(bm.getPixel(120, 20), Color.parseColor("#fc0000")));
		assertTrue(cerca(bm.getPixel(20, 20), Color.WHITE));
	}

	@Test
	public void alGuardarTrasDibujarOMoverLaFotoVaEntera() throws Exception {
		// Una raya negra de 2 px en una foto blanca: la copia de baja resolucion la emborrona.
		Bitmap bm = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.WHITE);
		new Canvas(bm).drawRect(48, 0, 50, 80, new Paint());
		File f = File.createTempFile("raya", ".png");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Editor e = abrir(f.getPath());
		pulsar(e, R.id.editor_desplegar, R.id.boton_lapiz);
		dibujar(e, 50, 150, 270, 150);
		// A red channel under 60 means the 2 px black line stayed sharp in the saved image.
		assertTrue(Color.red(guardar(e).getPixel(48, 40)) < 60);

		pulsar(e, R.id.botonSeleccionar);
		tap(e, 20, 20);
		dibujar(e, 20, 20, 120, 20);
		// After moving 100 px right, the line now sits at x 148.
		assertTrue(Color.red(guardar(e).getPixel(148, 40)) < 60);
	}
}
