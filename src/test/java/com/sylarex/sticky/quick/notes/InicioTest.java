/*
 * Startup and navigation tests: Splash's hand-off, home and back returning to Splash, menus
 * toggling, and color swatches feeding the drawing color. Each test opens the Editor through Dedo
 * and checks visibility, started intents or saved pixels.
 */
package com.sylarex.sticky.quick.notes;

import static com.sylarex.sticky.quick.notes.Dedo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Arranque, menus, inicio y atras, y los colores.
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void splashAbreUnaNotaEnBlanco() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent i = shadowOf(splash).getNextStartedActivity();
		assertEquals(Editor.class.getName(), i.getComponent().getClassName());
		// "null" is the extra value for a blank note.
		assertEquals("null", i.getStringExtra("img"));
		assertTrue(splash.isFinishing());

		Editor e = Robolectric.buildActivity(Editor.class, i).setup().get();
		// A blank note starts with the initial menu showing and no objects.
		assertEquals(View.VISIBLE, e.findViewById(R.id.menuinicial).getVisibility());
		assertTrue(e.objetos.isEmpty());
	}

	@Test
	public void inicioYAtrasVuelvenASplash() {
		Editor e = abrir("null");
		pulsar(e, R.id.home);
		// Both home and back start Splash and finish the Editor.
		assertEquals(Splash.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertTrue(e.isFinishing());

		e = abrir("null");
		e.onBackPressed();
		assertEquals(Splash.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertTrue(e.isFinishing());
	}

	@Test
	public void menusSeAbrenYSeCierran() {
		Editor e = abrir("null");
		// The same button toggles the submenu: first visible, then gone.
		pulsar(e, R.id.editor_desplegar);
		assertEquals(View.VISIBLE, e.findViewById(R.id.submenu).getVisibility());
		pulsar(e, R.id.editor_desplegar);
		assertEquals(View.GONE, e.findViewById(R.id.submenu).getVisibility());

		// The text menu replaces the main menu until botonback restores it.
		pulsar(e, R.id.boton_texto);
		assertEquals(View.VISIBLE, e.findViewById(R.id.submenu_texto).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.menu_principal).getVisibility());
		pulsar(e, R.id.botonback);
		assertEquals(View.VISIBLE, e.findViewById(R.id.menu_principal).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.menu_back_text).getVisibility());
		assertEquals(View.GONE, e.findViewById(R.id.submenu_texto).getVisibility());
	}

	@Test
	public void cadaMuestraDaSuColorYSeDibujaConEl() {
		Editor e = abrir("null");
		pulsar(e, R.id.editor_desplegar, R.id.boton_colores);
		assertEquals(View.VISIBLE, e.findViewById(R.id.subsubmenu_colores).getVisibility());
		// Each swatch sets the color as a hex string, which the next stroke uses.
		pulsar(e, R.id.color17);
		assertEquals("#ff9c00", e.getColor());
		pulsar(e, R.id.color18);
		assertEquals("#ffe401", e.getColor());

		dibujar(e, 50, 100, 270, 100);
		assertTrue(cerca(guardar(e).getPixel(160, 100), Color.parseColor("#ffe401")));
	}
}
