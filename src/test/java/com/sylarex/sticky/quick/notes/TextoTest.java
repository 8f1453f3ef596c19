/*
 * Text tests: adding text through the edit field, then fonts, fill, outline, gradient, shadow and
 * opacity picked from menus and bars. Every test starts from escribir, which leaves the new text
 * selected and enlarged, then checks the view's properties or counts its pixels drawn alone.
 */
package com.sylarex.sticky.quick.notes;

import static com.sylarex.sticky.quick.notes.Dedo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Textos del lienzo: escribir, fuente, relleno, borde, degradado, sombra y transparencia.
@RunWith(RobolectricTestRunner.class)
public class TextoTest {

	// Escribe el texto en el campo, pulsa OK y lo agranda con dos dedos.
	static EdTextView escribir(Editor e, String s) {
		// Opens the text submenu and then the edit panel.
		pulsar(e, R.id.boton_texto, R.id.edit);
		EditText campo = (EditText) e.findViewById(R.id.edittext);
		campo.setText(s);
		pulsar(e, R.id.ok_text);
		// The second finger moves from 10 to 160 px away from the first, enlarging the text so the
		// pixel counts have room.
		pellizcar(e, 5, 5, 15, 5, 165, 5);
		// OK selects the new text, so the selected object is the text just added.
		return (EdTextView) e.objetoSeleccionado;
	}

	static void elegir(Editor e, int boton, int indice) {
		pulsar(e, boton);
		LinearLayout lista = (LinearLayout) e.findViewById(R.id.innermenu);
		// The index picks one entry from the list the button filled in.
		lista.getChildAt(indice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okPoneElTextoEnElLienzo() {
		Editor e = abrir("null");
		pulsar(e, R.id.boton_texto, R.id.edit);
		EditText campo = (EditText) e.findViewById(R.id.edittext);
		assertEquals(View.VISIBLE, e.findViewById(R.id.subsubmenu_text_edit).getVisibility());
		// Ninguna vista tiene el foco: OK no debe fallar por ello.
		assertNull(e.getCurrentFocus());
		campo.setText("Hola");
		pulsar(e, R.id.ok_text);

		EdTextView texto = (EdTextView) e.objetoSeleccionado;
		assertEquals("Hola", texto.getText().toString());
		// New text defaults to black, in the edit field's typeface.
		assertEquals(Color.BLACK, texto.getCurrentTextColor());
		assertSame(campo.getTypeface(), texto.getTypeface());
		assertTrue(e.objetos.contains(texto));
		// The text is registered under its own id in the container.
		assertSame(texto, e.contenedor.findViewById(texto.getIdentificador()));
		assertTrue(pixeles(texto, Color.BLACK) > 0);
	}

	@Test
	public void laListaDeFuentesCambiaLaDelTexto() {
		Editor e = abrir("null");
		EdTextView texto = escribir(e, "Hola");
		Typeface antes = texto.getTypeface();
		pulsar(e, R.id.boton_tipografia);
		// The font list has 18 entries.
		assertEquals(18, ((LinearLayout) e.findViewById(R.id.innermenu)).getChildCount());
		elegir(e, R.id.boton_tipografia, 11);
		assertNotSame(antes, texto.getTypeface());
		assertSame(((EditText) e.findViewById(R.id.edittext)).getTypeface(), texto.getTypeface());
	}

	@Test
	public void rellenoYBordePintanElTexto() {
		Editor e = abrir("null");
		EdTextView texto = escribir(e, "Hola");
		// Entry 15 fills with red; entry 4 of the outline list is blue.
		elegir(e, R.id.boton_relleno, 15);
		assertTrue(pixeles(texto, Color.parseColor("#fc0000")) > 50);

		elegir(e, R.id.boton_borde, 4);
		assertTrue(pixeles(texto, Color.parseColor("#0c00ff")) > 50);
		// El borde queda debajo del relleno.
		assertTrue(pixeles(texto, Color.parseColor("#fc0000")) > 50);
	}

	@Test
	public void elDegradadoVaDeUnColorAlOtro() {
		Editor e = abrir("null");
		EdTextView texto = escribir(e, "Hola");
		elegir(e, R.id.boton_gradient, 7);
		assertTrue(pixeles(texto, Color.parseColor("#ff0000")) > 5);
		assertTrue(pixeles(texto, Color.parseColor("#1149e7")) > 5);
		// The gradient replaces the black fill entirely.
		assertEquals(0, pixeles(texto, Color.BLACK));
	}

	@Test
	public void laBarraDeSombraDaElRadio() {
		Editor e = abrir("null");
		EdTextView texto = escribir(e, "Hola");
		pulsar(e, R.id.boton_sombra);
		// El dedo se levanta en 180: el centro del boton queda en 160 de 320, la mitad de 25.
		arrastrar(e.findViewById(R.id.contenedorBarraSombra), 0, 20, 180, 20);
		assertEquals(12.5, texto.getShadowRadius(), 0.01);
	}

	@Test
	public void laBarraDeTransparenciaDaElAlfa() {
		Editor e = abrir("null");
		EdTextView texto = escribir(e, "Hola");
		pulsar(e, R.id.boton_opacidad);
		// Lifting the finger at 100 should give an alpha of 0.25.
		arrastrar(e.findViewById(R.id.contenedorBarraTransparente), 0, 20, 100, 20);
		assertEquals(0.25, texto.getAlpha(), 0.01);
	}
}
