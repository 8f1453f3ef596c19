/*
 * Runs a photo editor on a FrameLayout canvas (contenedor). The canvas holds a background photo,
 * added photos, stickers and text objects, all tracked in objetos, plus a stack of DrawView layers
 * in drawViewsList for freehand strokes. A transparent event view lies over the objects and sends
 * its touches to transformarImagen, which moves, pinch-scales and rotates the selected object, or
 * selects one on a tap; a SeleccionView box is rebuilt around the selection after each gesture.
 * Menu buttons toggle nested submenus and set shared state (color, stroke size, tool type) that
 * new drawing layers read. Saving renders the whole container to a JPEG under RUTA_FOTOS, and
 * sharing sends that saved file.
 */
package com.sylarex.sticky.quick.notes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

public class Editor extends Activity{

	Common c;

	// Constantes de las herramientas que puede haber
	private final int GOMA = 0;
	/**
	 * The tool buttons store these values in tipopincel, which other code reads through
	 * gettipopincel. GOMA is also passed to DrawView.setHerramienta, by the eraser and by the
	 * first layer. The pencil, pen and brush buttons pass the literals 0, 2 and 1 to
	 * setHerramienta instead.
	 */
	private final int LAPIZ = 1;
	private final int BOLI = 2;
	private final int FOSFI = 3;
	private final int PINCEL = 4;
	private final int ROTU = 5;
	private final int CRAYON = 6;

	// --- Variables ---------------------------------------
	private static final int CAMERA_REQUEST = 1344;
	/**
	 * Set in onCreate to the external storage path plus "/" and the slug string. Camera captures,
	 * their resized copies and saved compositions are all written into this one directory.
	 */
	private String RUTA_FOTOS;

	/**
	 * Holds the path returned by redimensionarFoto for the latest camera capture. It is static, so
	 * every instance of the activity shares the same value.
	 */
	static String uri_redim;
	FrameLayout contenedor;
	/**
	 * The background photo. setFotoLienzo creates it on its first call and only swaps its bitmap
	 * on later calls. The trash button sets it back to null, so the next setFotoLienzo call builds
	 * a fresh view.
	 */
	EdImageView foto;
	/**
	 * A transparent overlay whose touches go to transformarImagen. Each add method brings it back
	 * in front of the new view so that the overlay keeps receiving touches. Drawing layers added
	 * after it sit above it, so their strokes take the touches until the select button raises the
	 * overlay again.
	 */
	View contenedorEventos;
	String img;

	// Botones
	ImageView boton_home;
	ImageView boton_seleccionar;
	ImageView boton_papelera;
	ImageView boton_pincel, boton_goma, boton_lapiz, boton_rotu;

	ImageView boton_desplegar;
	ImageView boton_texto;
	ImageView boton_colores;
	ImageView boton_guardar;
	ImageView boton_compartir;

	View botonDeshacer;
	private ImageView botonback;
	private ImageView edit, boton_tipografia, boton_borde, boton_relleno,
			boton_transparencia, boton_opacidad, boton_gradient, boton_sombra,
			cam1, gal1;
	ImageView boton_add_photo,boton_add_galeria;
	private LinearLayout menuinicial;

	/**
	 * Selectable objects in the order they were added. The tap hit test scans this list from the
	 * end, so where objects overlap, the one added last wins. Drawing layers are never put in this
	 * list.
	 */
	ArrayList<ObjetoEditorAcciones> objetos;

	/**
	 * Null means nothing is selected. The code casts this value to View in many places, so every
	 * implementation added to objetos must also be a View.
	 */
	ObjetoEditorAcciones objetoSeleccionado;
	/**
	 * Replaced rather than moved: each redraw removes the old box from contenedor and adds a new
	 * one.
	 */
	SeleccionView cuadroSeleccion = null;

	// Submenu del lienzo
	View submenu;
	private LinearLayout menu_principal;
	private LinearLayout menu_back_text;

	// SUBMENU de colores
	View submenu_colores;

	// SUBMENU del tamao
	View submenu_tamanyo;

	// SUBMENU del texto
	private ImageView ok_text;
	private LinearLayout innermenu;
	private EditText edittext;
	private LinearLayout subsubmenu_text_aux, subsubmenu_text_edit,
			susubmenuSombra,susubmenuTransparencia;
	private LinearLayout submenu_texto;
	View subsubmenu;

	/**
	 * Eighteen six-digit hex codes. Index i matches the button color(i+1) and the drawable
	 * "color(i+1)", and "#" is prepended before Color.parseColor. Reordering or resizing this list
	 * changes what those buttons apply.
	 */
	private ArrayList<String> colorList = new ArrayList<String>(Arrays.asList(
			"00a2ff",
			"00ff7e",
			"00fff0",
			"0bf227",
			"0c00ff",
			"1c8f2a",
			"1c1876",
			"8c1878",
			"451c99",
			"a11aff",
			"c45a0c",
			"c9207b",
			"d8ff01",
			"ee69b1",
			"f505cb",
			"fc0000",
			"ff9c00",
			"ffe401"));

	/**
	 * Each entry is two six-digit hex codes joined by an underscore. split("_") yields the start
	 * and end colors of a gradient. The whole entry, prefixed with "gradient_", names the
	 * thumbnail drawable.
	 */
	private ArrayList<String> degradadoList = new ArrayList<String>(Arrays.asList(
			"191603_ff0000",
			"5573c6_54a449",
			"63d0d1_4e60ea",
			"63d168_eaa24e",
			"9b4eea_ffffff",
			"ea4ee1_5573c6",
			"fb00c3_fda4ef",
			"ff0000_1149e7",
			"fff000_4eeac7"));

	/**
	 * Must match the number of drawables fuente1..fuenteN and assets fuente1.ttf..fuenteN.ttf,
	 * because iniciaListaTextTypeface builds one thumbnail and loads one typeface per index.
	 * getIdentifier returns 0 for a missing drawable.
	 */
	private int NUM_FUENTES = 18;

	ImageView color1, color2, color3, color4, color5, color6, color7, color8,
			color9, color10, color11, color12, color13, color14, color15,
			color16, color17, color18;
	ImageView botonSombra, botonTransparente, botonBarraGrosor;
	FrameLayout contenedorBarraGrosor,contenedorBarraTransparencia, contenedorBarraSombra;

	// Contador para colocar un identificador a cada objeto
	int contador_identificadores = 125;

	// Variables para guardar las posiciones de cada dedo al intentar mover un
	// objeto.
	float mover_xini;
	float mover_yini;

	// Estas variables son para la posicin del objeto movido
	float mover_objeto_xini;
	float mover_objeto_yini;

	// Para saber la separacin inicial de 2 dedos al pulsar, y saber cunto
	// hacemos el scroll despus al separar los dedos.
	double separacion_dedos = 0.0;

	// Para saber el ngulo de los dedos cuando se toca obj, y sacar el ngulo
	// girado despus
	double angulo_dedos = 0.0;

	// Para la rotacion
	double rotacionOriginal;

	// Para la proporcion de la imagen y su tamao
	float widthOriginal;
	/**
	 * Width divided by height at the start of a pinch. Keeping it fixed holds the image's aspect
	 * ratio while the width changes: 400x300 gives 1.333, so a new width of 500 gives a height of
	 * 375.
	 */
	float proporcionOriginal;

	// Para saber si una accin se ha iniciado
	int accion_iniciada = 0; // 0=No iniciada, 1=Moviendo objeto, 2= Escalando
								// objeto

	String colorSeleccionado = "#00a4f9";
	/**
	 * Stays 20 until the thickness slider is first released; after that setTamanyoTrazo derives it
	 * from the slider fraction. Readers get it through getTamanyoTrazo.
	 */
	float tamanyoTrazo = 20;

	/**
	 * A stack of drawing layers with the newest last. Each tool button pushes one, deshacer pops
	 * one, and the trash and back actions clear the stack.
	 */
	ArrayList<DrawView> drawViewsList = new ArrayList<DrawView>();
	/**
	 * The layer that receives color and size changes. The color buttons skip it while it is null.
	 */
	DrawView drawViewActual;
	ArrayList<DrawView> dibujos;

	/**
	 * The selected text object's text size, captured on ACTION_DOWN. Pinch scaling computes the
	 * new size from this value, not from the current size.
	 */
	float tamanyoInicial = 10;

	int herramienta_seleccionada = 0;
	/**
	 * Set on ACTION_DOWN when the touch falls outside the selected object's bounds. ACTION_MOVE
	 * then does nothing, so dragging on empty canvas leaves the selection where it is.
	 */
	private boolean ignorarEvento;
	/**
	 * Guards the global layout listener so that the first drawing layer is created only once.
	 */
	boolean inicializado = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android rejects the request once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editor);

		c = new Common();

		c.cargarInterstitialOp(this);
		c.cargarBannerOp(this);

		Common.analytics(this);

		menuinicial = (LinearLayout) findViewById(R.id.menuinicial);
		cam1 = (ImageView) findViewById(R.id.cam1);
		gal1 = (ImageView) findViewById(R.id.gal1);

		// Both buttons of the start chooser launch the camera or the picker, then hide the
		// chooser. The result arrives later in onActivityResult.
		cam1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addCameraPhoto();
				menuinicial.setVisibility(View.GONE);
			}

		});

		gal1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addGalleryPhoto();
				menuinicial.setVisibility(View.GONE);
			}

		});

		submenu_texto = (LinearLayout) findViewById(R.id.submenu_texto);
		subsubmenu_text_edit = (LinearLayout) findViewById(R.id.subsubmenu_text_edit);
		subsubmenu_text_aux = (LinearLayout) findViewById(R.id.subsubmenu_text_aux);
		innermenu = (LinearLayout) findViewById(R.id.innermenu);
		menu_principal = (LinearLayout) findViewById(R.id.menu_principal);
		menu_back_text = (LinearLayout) findViewById(R.id.menu_back_text);
		susubmenuSombra = (LinearLayout) findViewById(R.id.subsubmenu_sombra);
		susubmenuTransparencia = (LinearLayout) findViewById(R.id.subsubmenu_transparencia);

		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setTextColor(Color.BLACK);
		edit = (ImageView) findViewById(R.id.edit);
		boton_tipografia = (ImageView) findViewById(R.id.boton_tipografia);
		boton_borde = (ImageView) findViewById(R.id.boton_borde);
		boton_relleno = (ImageView) findViewById(R.id.boton_relleno);
		boton_opacidad = (ImageView) findViewById(R.id.boton_opacidad);
		boton_gradient = (ImageView) findViewById(R.id.boton_gradient);
		boton_sombra = (ImageView) findViewById(R.id.boton_sombra);
		ok_text = (ImageView) findViewById(R.id.ok_text);

		botonback = (ImageView) findViewById(R.id.botonback);

		submenu = findViewById(R.id.submenu);
		submenu_colores = findViewById(R.id.subsubmenu_colores);
		submenu_tamanyo = findViewById(R.id.subsubmenu_tamanyo);
		subsubmenu = findViewById(R.id.subsubmenu);
		boton_desplegar = (ImageView) findViewById(R.id.editor_desplegar);

		// Acts as a toggle. If the main submenu is visible, everything is hidden; otherwise
		// everything is hidden first and then only the main submenu is shown, so no stale nested
		// panel stays open.
		boton_desplegar
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Si hay submenu desplegado, esconderlo.
						if (submenu.getVisibility() == View.VISIBLE)
							ocultarTodo();

						// Si no hay submenu desplegado, mostrar el principal.
						else {
							ocultarTodo();
							submenu.setVisibility(View.VISIBLE);
						}
					}
				});

		// Leaves the text menu. It hides every nested text panel and swaps the back bar for the
		// main menu bar.
		botonback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ocultarTodo();
				subsubmenu.setVisibility(View.GONE);
				subsubmenu_text_aux.setVisibility(View.GONE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				menu_principal.setVisibility(View.VISIBLE);
				menu_back_text.setVisibility(View.GONE);

				susubmenuSombra.setVisibility(View.GONE);
				susubmenuTransparencia.setVisibility(View.GONE);

			}

		});

		// Each text-menu button opens subsubmenu with exactly one panel visible. Several panels
		// share the innermenu strip, which the iniciaLista methods clear and refill, so the strip
		// shows only the list opened last.
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.GONE);
				subsubmenu_text_edit.setVisibility(View.VISIBLE);

				susubmenuSombra.setVisibility(View.GONE);
				susubmenuTransparencia.setVisibility(View.GONE);

			}

		});

		// Opens the shared strip and fills it with font thumbnails. A thumbnail tap changes the
		// preview field and any selected text object.
		boton_tipografia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.VISIBLE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuSombra.setVisibility(View.GONE);
				susubmenuTransparencia.setVisibility(View.GONE);

				iniciaListaTextTypeface();

			}

		});

		// Fills the shared strip with the color swatches. A tap there sets the outline color of a
		// selected text object.
		boton_borde.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.VISIBLE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuSombra.setVisibility(View.GONE);
				susubmenuTransparencia.setVisibility(View.GONE);

				iniciaListaOutLineColor();

			}

		});

		// Fills the shared strip with the same swatches, wired to set the fill color of the
		// preview field and of a selected text object.
		boton_relleno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.VISIBLE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuTransparencia.setVisibility(View.GONE);
				susubmenuSombra.setVisibility(View.GONE);
				
				iniciaListaTextColor();

			}

		});

		// Shows the transparency slider panel in place of the list strip. The slider's touch
		// listener then changes the alpha of a selected text object.
		boton_opacidad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.GONE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuTransparencia.setVisibility(View.VISIBLE);
				susubmenuSombra.setVisibility(View.GONE);

			}

		});

		// Fills the shared strip with gradient thumbnails built from degradadoList.
		boton_gradient.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.VISIBLE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuTransparencia.setVisibility(View.GONE);
				susubmenuSombra.setVisibility(View.GONE);
				susubmenuTransparencia.setVisibility(View.GONE);
				
				iniciaListaGradientColor();

			}

		});

		// Shows the shadow slider panel. Its listener maps the slider position to a shadow value
		// of 0 to 25.
		boton_sombra.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subsubmenu.setVisibility(View.VISIBLE);
				subsubmenu_text_aux.setVisibility(View.GONE);
				subsubmenu_text_edit.setVisibility(View.GONE);

				susubmenuTransparencia.setVisibility(View.GONE);
				susubmenuSombra.setVisibility(View.VISIBLE);

			}

		});

		

		// Each tap builds a new EdTextView from the preview field. It copies the text, the
		// typeface and the default text color, so repeated taps add more objects rather than
		// editing the selected one.
		ok_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

				// The keyboard is hidden through the edit field's window, which needs no view to
				// hold focus.
				inputMethodManager.hideSoftInputFromWindow(edittext
						.getWindowToken(), 0);

				EdTextView texto = new EdTextView(Editor.this);

				subsubmenu.setVisibility(View.GONE);
				subsubmenu_text_edit.setVisibility(View.GONE);
				texto.setText(edittext.getText());
				texto.setTypeface(edittext.getTypeface());
				// This reads the color set through iniciaListaTextColor; the preview field starts
				// out black.
				texto.setTextColor(edittext.getTextColors().getDefaultColor());

				addTextoLienzo(texto);
				// Selection draws the box at once. redibujarCuadroSeleccion measures the text
				// itself because the new view has not been laid out yet.
				seleccionarObjeto(texto);

			}

		});

		boton_texto = (ImageView) findViewById(R.id.boton_texto);
		// Opens the text menu. The main menu bar is swapped for the back bar that botonback
		// handles.
		boton_texto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ocultarTodo();
				submenu_texto.setVisibility(View.VISIBLE);
				menu_principal.setVisibility(View.GONE);
				menu_back_text.setVisibility(View.VISIBLE);

			}

		});

		boton_home = (ImageView) findViewById(R.id.home);
		// Starts Splash and finishes this activity. The canvas and its lists are dropped with the
		// activity.
		boton_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Editor.this, Splash.class);
				startActivity(i);
				finish();

			}
		});

		boton_colores = (ImageView) findViewById(R.id.boton_colores);
		// Shows the 18-swatch color panel, which changes the drawing color rather than the text
		// colors.
		boton_colores.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ocultarSubmenus();
				submenu_colores.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
			}
		});

		// ---- Creamos un Objeto para guardar las fotos en la SDCARD. Si no
		// existe, lo creamos.
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath()
				+ "/" +getString(R.string.slug);
		// mkdir creates only the last path component. If it fails, nothing is reported here, and
		// later writes into the directory fail inside their own catch blocks.
		File f_fotos = new File(RUTA_FOTOS);
		if (!f_fotos.exists())
			f_fotos.mkdir();

		// Must be created before setFotoLienzo runs below, because that method appends the
		// background photo to this list.
		objetos = new ArrayList<ObjetoEditorAcciones>();

		dibujos = new ArrayList<DrawView>();

		contenedor = (FrameLayout) findViewById(R.id.contenedor);
		contenedorEventos = findViewById(R.id.eventos);

		// The launching intent must carry an extras bundle with key "img". The literal string
		// "null" means no starting photo and keeps the chooser visible. Any other value is treated
		// as a file path: it is loaded as the background and the chooser is hidden.
		String img = getIntent().getExtras().getString("img");
		if (!img.equals("null")) {
			setFotoLienzo(img);
			menuinicial.setVisibility(View.GONE);
		}
		// ---------------------------------------------------------
		// Botones de colores
		// ---------------------------------------------------------
		color1 = (ImageView) findViewById(R.id.color1);
		// Button colorN uses colorList index N-1. The current layer, if any, changes color at
		// once, and setColor also updates coloractual so that layers created later start with this
		// color.
		color1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(0)));
				setColor("#" + colorList.get(0));
				desseleccionarColores();

			}

		});

		color2 = (ImageView) findViewById(R.id.color2);
		color2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(1)));
				setColor("#" + colorList.get(1));
				desseleccionarColores();

			}

		});
		color3 = (ImageView) findViewById(R.id.color3);
		color3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(2)));
				setColor("#" + colorList.get(2));
				desseleccionarColores();

			}

		});
		color4 = (ImageView) findViewById(R.id.color4);

		color4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(3)));
				setColor("#" + colorList.get(3));
				desseleccionarColores();

			}

		});
		color5 = (ImageView) findViewById(R.id.color5);
		color5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(4)));
				setColor("#" + colorList.get(4));
				desseleccionarColores();

			}

		});
		color6 = (ImageView) findViewById(R.id.color6);
		color6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(5)));
				setColor("#" + colorList.get(5));
				desseleccionarColores();

			}

		});
		color7 = (ImageView) findViewById(R.id.color7);
		color7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(6)));
				setColor("#" + colorList.get(6));
				desseleccionarColores();

			}

		});
		color8 = (ImageView) findViewById(R.id.color8);
		color8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(7)));
				setColor("#" + colorList.get(7));
				desseleccionarColores();

			}

		});
		color9 = (ImageView) findViewById(R.id.color9);
		color9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(8)));
				setColor("#" + colorList.get(8));
				desseleccionarColores();

			}

		});
		color10 = (ImageView) findViewById(R.id.color10);
		color10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(9)));
				setColor("#" + colorList.get(9));
				desseleccionarColores();

			}

		});
		color11 = (ImageView) findViewById(R.id.color11);
		color11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(10)));
				setColor("#" + colorList.get(10));
				desseleccionarColores();

			}

		});
		color12 = (ImageView) findViewById(R.id.color12);
		color12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(11)));
				setColor("#" + colorList.get(11));
				desseleccionarColores();

			}

		});
		color13 = (ImageView) findViewById(R.id.color13);
		color13.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(12)));
				setColor("#" + colorList.get(12));
				desseleccionarColores();

			}

		});
		color14 = (ImageView) findViewById(R.id.color14);
		color14.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(13)));
				setColor("#" + colorList.get(13));
				desseleccionarColores();

			}

		});
		color15 = (ImageView) findViewById(R.id.color15);
		color15.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(14)));
				setColor("#" + colorList.get(14));
				desseleccionarColores();

			}

		});
		color16 = (ImageView) findViewById(R.id.color16);
		color16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(15)));
				setColor("#" + colorList.get(15));
				desseleccionarColores();

			}

		});
		color17 = (ImageView) findViewById(R.id.color17);
		color17.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(16)));
				setColor("#" + colorList.get(16));
				desseleccionarColores();

			}

		});
		color18 = (ImageView) findViewById(R.id.color18);
		color18.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawViewActual != null)
					drawViewActual.setColor(Color.parseColor("#"
							+ colorList.get(17)));
				setColor("#" + colorList.get(17));
				desseleccionarColores();

			}

		});

		// ---------------------------------------------------------
		// Programamos el movimiento de la barra del tamao
		// ---------------------------------------------------------
		contenedorBarraGrosor = (FrameLayout) findViewById(R.id.contenedorBarraGrosor);
		botonBarraGrosor = (ImageView) findViewById(R.id.botonGrosor);
		// The slider centers the knob under the finger and clamps it inside the track. For a 200
		// px track, a 40 px knob and a touch at 100: max(0, 100-20)=80, then min(160, 80)=80, so
		// the fraction 80/200=0.4 is used. The fraction can never reach 1 because the knob's width
		// is subtracted.
		contenedorBarraGrosor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean output = false;
				float pointX = event.getX(0);
				// No podemos coger un bot\u00f3n con la esquina si medimos desde la esquina.
				// Lo cogemos desde el centro para que se comporte de forma m\u00e1s natural.
				pointX = Math.max(0, pointX - botonBarraGrosor.getWidth() / 2);
				// Lo mismo pero para que el bot\u00f3n no se salga por la derecha...
				pointX = Math.min(contenedorBarraGrosor.getWidth()
						- botonBarraGrosor.getWidth(), pointX);
				botonBarraGrosor.setX(pointX);

				botonBarraGrosor.setY(0);

				// The size is committed only when the finger lifts. The listener returns true on
				// every other action so that the track keeps receiving the gesture, and false on
				// the final UP.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// drawViewActual receives the raw fraction, while setTamanyoTrazo turns the
					// same fraction into pixels from the container width.
					drawViewActual.setTamPerc(pointX
							/ contenedorBarraGrosor.getWidth());
					setTamanyoTrazo(pointX / contenedorBarraGrosor.getWidth());
				} else
					output = true;

				return output;

			}

		});

		// bot\u00f3n goma
		boton_goma = (ImageView) findViewById(R.id.boton_goma);
		// Sets the tool to GOMA and shows the size slider. It also marks colorSeleccionado with
		// the "-1" sentinel and pushes a new layer, which is added above the event view so that it
		// receives the strokes. coloractual is left unchanged, so the new layer gets the previous
		// color.
		boton_goma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipopincel = GOMA;
				ocultarSubmenus();
				submenu_tamanyo.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);

				colorSeleccionado = "-1";
				herramienta_seleccionada = 1;
				drawViewActual = new DrawView(Editor.this, coloractual);
				drawViewActual.setHerramienta(GOMA);
				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);
				imgsToLow();
			}
		});

		// ---------------------------------------------------------
		// Programamos la barra de la sombra
		// ---------------------------------------------------------
		contenedorBarraSombra = (FrameLayout) findViewById(R.id.contenedorBarraSombra);
		botonSombra = (ImageView) findViewById(R.id.botonSombra);
		// Uses the same knob clamping as the thickness slider, scaled to 0..25. On a 200 px track
		// with a 40 px knob, a touch at 100 gives 80/200*25 = 10, and the largest reachable value
		// is 160/200*25 = 20.
		contenedorBarraSombra.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean output = true;
				float pointX = event.getX(0);
				// No podemos coger un bot\u00f3n con la esquina si medimos desde la esquina.
				// Lo cogemos desde el centro para que se comporte de forma m\u00e1s natural.
				pointX = Math.max(0, pointX - botonSombra.getWidth() / 2);
				// Lo mismo pero para que el bot\u00f3n no se salga por la derecha...
				pointX = Math.min(contenedorBarraSombra.getWidth()
						- botonSombra.getWidth(), pointX);
				botonSombra.setX(pointX);
				botonSombra.setY(0);
				float percent_sombra;
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					percent_sombra = (pointX / contenedorBarraSombra.getWidth()) * 25;

					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado)
								.setShadowLayer(percent_sombra);

					// Returning true on ACTION_DOWN is what makes the track the touch target. MOVE
					// and UP still arrive after that, even though they return false.
					output = false;

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					percent_sombra = (pointX / contenedorBarraSombra.getWidth()) * 25;

					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado)
								.setShadowLayer(percent_sombra);

					output = false;
				}

				return output;

			}
		});
		
		contenedorBarraTransparencia = (FrameLayout) findViewById(R.id.contenedorBarraTransparente);
		botonTransparente = (ImageView) findViewById(R.id.botonTransparencia);
		// Uses the same clamped knob, mapped straight to a 0..1 alpha for a selected text object.
		// The maximum is (track - knob)/track, so full opacity is not reachable from the slider.
		contenedorBarraTransparencia.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean output = true;
				float pointX = event.getX(0);
				// No podemos coger un bot\u00f3n con la esquina si medimos desde la esquina.
				// Lo cogemos desde el centro para que se comporte de forma m\u00e1s natural.
				pointX = Math.max(0, pointX - botonTransparente.getWidth() / 2);
				// Lo mismo pero para que el bot\u00f3n no se salga por la derecha...
				pointX = Math.min(contenedorBarraTransparencia.getWidth()
						- botonTransparente.getWidth(), pointX);
				botonTransparente.setX(pointX);
				botonTransparente.setY(0);
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					

					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado)
								.setAlpha(pointX / contenedorBarraTransparencia.getWidth());

					output = false;

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					

					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado)
								.setAlpha(pointX / contenedorBarraTransparencia.getWidth());

					output = false;
				}

				return output;

			}
		});

		// ---------------------------------------------------------
		// Programamos el boton deshacer
		// ---------------------------------------------------------
		botonDeshacer = findViewById(R.id.boton_deshacer);
		// Undo works per stroke inside the current layer, then falls back to removing whole
		// layers; see deshacer.
		botonDeshacer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deshacer();

			}
		});

		boton_seleccionar = (ImageView) findViewById(R.id.botonSeleccionar);
		// Clears the selection and raises the event view above every drawing layer. Touches then
		// go to transformarImagen again instead of to strokes.
		boton_seleccionar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				herramientaSeleccionar();
				contenedorEventos.bringToFront();

			}
		});

		boton_papelera = (ImageView) findViewById(R.id.papelera);
		boton_papelera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing all children also drops every drawing layer, and the lists forget the
				// removed objects. The event view is added back so the canvas still receives touches.
				contenedor.removeAllViews();
				contenedor.addView(contenedorEventos);
				drawViewsList.clear();
				objetos.clear();
				// Clearing the field makes the next setFotoLienzo call create a new background
				// instead of updating a view that has been removed.
				foto = null;
				c.cargarInterstitialOp(Editor.this);
			}
		});

		boton_pincel = (ImageView) findViewById(R.id.boton_pincel);
		// Replaces the "-1" eraser sentinel with the default color, then pushes a new layer with
		// tool value 1 through seleccionarPincel.
		boton_pincel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();
				tipopincel = PINCEL;
				if (colorSeleccionado.equals("-1")) {
					colorSeleccionado = "#00a4f9";
				}
				seleccionarPincel();
			}
		});

		boton_lapiz = (ImageView) findViewById(R.id.boton_lapiz);
		// Despite the button's name, this stores ROTU in tipopincel and passes tool value 0 to the
		// new layer. Like the other tool buttons, it clears the selection and lowers image quality
		// while drawing.
		boton_lapiz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipopincel = ROTU;
				if (colorSeleccionado.equals("-1")) {
					colorSeleccionado = "#00a4f9";
				}
				submenu_tamanyo.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
				submenu_colores.setVisibility(View.GONE);
				herramientaSeleccionar();
				herramienta_seleccionada = 1;
				drawViewActual = new DrawView(Editor.this, coloractual);
				drawViewActual.setHerramienta(0);
				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);
				imgsToLow();
			}
		});

		boton_rotu = (ImageView) findViewById(R.id.boton_rotu);
		// Stores BOLI in tipopincel and passes tool value 2 to the new layer.
		boton_rotu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipopincel = BOLI;
				if (colorSeleccionado.equals("-1")) {
					colorSeleccionado = "#00a4f9";
				}
				submenu_tamanyo.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
				submenu_colores.setVisibility(View.GONE);
				herramientaSeleccionar();
				herramienta_seleccionada = 1;
				drawViewActual = new DrawView(Editor.this, coloractual);
				drawViewActual.setHerramienta(2);
				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);

				imgsToLow();
			}
		});

		boton_compartir = (ImageView) findViewById(R.id.botonCompartir);
		// Saves a fresh composition, then shares the returned path. If saving fails,
		// guardarContenido returns an empty string, and compartir builds its URI from that.
		boton_compartir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String img = guardarContenido();
				compartir(img);

			}
		});
		
		boton_add_photo = (ImageView) findViewById(R.id.boton_cam);
		// These in-editor buttons reuse the chooser's flows but leave menuinicial alone, because
		// it is already hidden once editing has started.
		boton_add_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				addCameraPhoto();

			}
		});
		
		boton_add_galeria = (ImageView) findViewById(R.id.boton_gal);
		boton_add_galeria.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				addGalleryPhoto();

			}
		});

		boton_guardar = (ImageView) findViewById(R.id.botonGuardar);
		// Saves only; the path returned by guardarContenido is not used here.
		boton_guardar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				guardarContenido();
				
				c.cargarInterstitialOp(Editor.this);

			}
		});

		// -------------------------------------------------------------------------------------
		// Programamos el evento de la pulsaci\u00f3n y la marcaci\u00f3n del elemento,
		// etc...
		// -------------------------------------------------------------------------------------
		contenedorEventos.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The return value of transformarImagen decides whether this view keeps the
				// gesture. It returns true on ACTION_DOWN, so MOVE and UP follow.
				return transformarImagen(v, event);
			}
		});

		contenedor.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener runs after every layout pass and is never removed, so this
						// flag makes the body run once. It creates the first drawing layer only
						// after the container has been laid out.
						if (!inicializado) {
							inicializado = true;

							herramientaSeleccionar();
							herramienta_seleccionada = 1;
							drawViewActual = new DrawView(Editor.this,
									coloractual);
							drawViewActual.setHerramienta(GOMA);
							contenedor.addView(drawViewActual);
							drawViewsList.add(drawViewActual);

						}
					}
				});

	}

	/**
	 * Rebuilds the shared strip with one thumbnail per font. Each click handler captures its own
	 * Typeface, which is loaded when the strip is built rather than on click. After a change the
	 * selection box is redrawn, because a different font changes the text's measured size.
	 */
	private void iniciaListaTextTypeface() {

		innermenu.removeAllViews();
		// Creamos una imagen para cada fuente.
		for (int i = 0; i < NUM_FUENTES; i++) {
			ImageView iv = new ImageView(this);
			String name = "fuente" + (i + 1);
			String nombrefind = "fuente" + (i + 1) + ".ttf";

			int id = getResources().getIdentifier(name, "drawable",
					getPackageName());

			iv.setImageResource(id);

			// Every thumbnail is a fixed width from the minis dimension and as tall as the strip.
			int ivwidth = getResources().getDimensionPixelOffset(
					R.dimen.minis); // Se accede asi al valor
			// del DIMEN.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ivwidth, LinearLayout.LayoutParams.MATCH_PARENT);

			final Typeface tpf = Typeface.createFromAsset(getAssets(),
					nombrefind);

			innermenu.addView(iv, params);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					edittext.setTypeface(tpf);
					if (objetoSeleccionado instanceof EdTextView) {
						((EdTextView) objetoSeleccionado).setTypeface(tpf);

						redibujarCuadroSeleccion();
					}

				}

			});
		}

	}

	/**
	 * The chosen swatch is written to colorSeleccionado, the preview field and a selected text
	 * object. coloractual is not touched, so the drawing color of new layers stays as it was.
	 */
	private void iniciaListaTextColor() {

		innermenu.removeAllViews();
		
		// Creamos una imagen para cada color.
		for (int i = 0; i < colorList.size(); i++) {
			final int indice = i;
			ImageView iv = new ImageView(this);
			String name = "color" + (i + 1);
			int id = getResources().getIdentifier(name, "drawable",
					getPackageName());

			iv.setImageResource(id);
			int ivwidth = getResources().getDimensionPixelOffset(
					R.dimen.minis); // Se accede asi al valor
			// del DIMEN.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ivwidth, LinearLayout.LayoutParams.MATCH_PARENT);

			innermenu.addView(iv, params);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					colorSeleccionado = "#" + colorList.get(indice);
					edittext.setTextColor(Color.parseColor(colorSeleccionado));
					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado).setTextColor(Color
								.parseColor(colorSeleccionado));

				}

			});
		}

	}

	/**
	 * Only sets the outline of an already selected text object. The preview field and the text
	 * created by ok_text get no outline from this list.
	 */
	private void iniciaListaOutLineColor() {

		innermenu.removeAllViews();
		for (int i = 0; i < colorList.size(); i++) {
			final int indice = i;
			ImageView iv = new ImageView(this);
			String name = "color" + (i + 1);
			int id = getResources().getIdentifier(name, "drawable",
					getPackageName());

			iv.setImageResource(id);
			int ivwidth = getResources().getDimensionPixelOffset(
					R.dimen.minis); // Se accede asi al valor
			// del DIMEN.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ivwidth, LinearLayout.LayoutParams.MATCH_PARENT);

			innermenu.addView(iv, params);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					colorSeleccionado = "#" + colorList.get(indice);
					if (objetoSeleccionado instanceof EdTextView)
						((EdTextView) objetoSeleccionado)
								.setTextOutlineColor(Color
										.parseColor(colorSeleccionado));

				}

			});
		}

	}
	
	/**
	 * Each thumbnail captures its own pair of colors. For "191603_ff0000", split gives
	 * colors[0]="191603" and colors[1]="ff0000", each prefixed with "#".
	 */
	private void iniciaListaGradientColor() {

		innermenu.removeAllViews();
		
		for (int i = 0; i < degradadoList.size(); i++) {
			
			ImageView iv = new ImageView(this);
			
			final String[] colors = degradadoList.get(i).split("_");
			
			String name = "gradient_" + degradadoList.get(i);
			int id = getResources().getIdentifier(name, "drawable",
					getPackageName());

			iv.setImageResource(id);
			int ivwidth = getResources().getDimensionPixelOffset(
					R.dimen.minis); // Se accede asi al valor
			// del DIMEN.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ivwidth, LinearLayout.LayoutParams.MATCH_PARENT);

			innermenu.addView(iv, params);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String color1 = "#" + colors[0];
					String color2 = "#" + colors[1];
					
					// The text size is multiplied by 0.6 on every gradient tap, so repeated taps
					// keep shrinking the text: 50 becomes 30, then 18. The box is redrawn to fit
					// the new size.
					if (objetoSeleccionado instanceof EdTextView){
						((EdTextView) objetoSeleccionado)
						.setTextGradientColor(Color
								.parseColor(color1), Color
								.parseColor(color2));
						
						((EdTextView) objetoSeleccionado)
						.setTextSize(((EdTextView) objetoSeleccionado).getTextSize() * 0.6f);
						
						redibujarCuadroSeleccion();
						contenedor.refreshDrawableState();
					}
				}

			});
		}

	}

	// Mueve, escala o rota el objeto seleccionado segun los dedos en la
	// pantalla, o selecciona el objeto pulsado.
	public boolean transformarImagen(View v, MotionEvent event) {

		// Handles only ACTION_DOWN, MOVE and UP. getAction keeps pointer-index bits for a second
		// finger's down and up, so those events land in default. The return value is true only on
		// ACTION_DOWN and on most MOVE events.
		boolean output = true;
		float pointX = event.getX(0);
		float pointY = event.getY(0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With nothing selected, the handler still returns true, so the following UP arrives
			// and its tap can select an object.
			if (objetoSeleccionado == null)
				break;
			if (objetoSeleccionado instanceof EdTextView) {
				tamanyoInicial = ((EdTextView) objetoSeleccionado)
						.getTextSize();
			}

			// Marcamos las posciones de inicio de los dedos para mover el
			// objeto y para sacar cuanto habr que escalar o rotar...
			mover_xini = pointX;
			mover_yini = pointY;

			// The hit test uses the view's unrotated X, Y, width and height, so for a rotated
			// object the corners of its bounding box also count as inside.
			View comprobaciones = (View) objetoSeleccionado;

			// Comprobamos si estamos tocando dentro del Objeto seleccionado...
			if (pointX < comprobaciones.getX()
					|| pointY < comprobaciones.getY()
					|| pointX > comprobaciones.getX()
							+ comprobaciones.getWidth()
					|| pointY > comprobaciones.getY()
							+ comprobaciones.getHeight()) {
				// The finger started outside the selection, so the following MOVE events are
				// skipped.
				ignorarEvento = true;
			} else {
				ignorarEvento = false;
				// Guardamos las posiciones que tiene el objeto seleccionado...

				if (objetoSeleccionado instanceof EdImageView)
					imgsToLow();

				View objeto = (View) objetoSeleccionado;
				mover_objeto_xini = objeto.getX();
				mover_objeto_yini = objeto.getY();
				// The box is removed during the drag so that it does not lag behind the object.
				// finalizarAccion re-adds it on UP.
				contenedor.removeView(cuadroSeleccion);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (objetoSeleccionado == null || ignorarEvento) {
				break;
			}

			// Si se ha iniciado la accin de escalar o rotar, no se has
			// devuelto los dedos, se cancela la ejecucin.
			if (accion_iniciada == 2 && event.getPointerCount() < 2) {
				// Once a pinch has started, lifting to one finger freezes the object until the
				// gesture ends, instead of turning the pinch into a drag.
				output = false;
				break;
			}

			// Si se ha (re)pulsado, pero la accin no se ha iniciado...
			if (accion_iniciada == 0) {
				// With fingers at (100,100) and (200,100): x1=-100, y1=0, so the start separation
				// is 100 and atan2(-100, 0) gives a start angle of -90 degrees. The object's
				// current angle is kept as the base for rotation.
				if (event.getPointerCount() == 2) {// Si hay 2 dedos empezamos
													// en la escala
					accion_iniciada = 2;

					float x1 = event.getX(0) - event.getX(1);
					float y1 = event.getY(0) - event.getY(1);
					separacion_dedos = Math.sqrt((x1 * x1) + (y1 * y1));

					// calcular el valor del ngulo inicial...
					final double inRads = Math.atan2(x1, y1);
					angulo_dedos = Math.toDegrees(inRads);

					rotacionOriginal = objetoSeleccionado.getAngulo();

					View viewSeleccionado = (View) objetoSeleccionado;
					widthOriginal = viewSeleccionado.getWidth();
					proporcionOriginal = widthOriginal
							/ viewSeleccionado.getHeight();
				} else {
					// Si la distancia que ha movido es mayor a x, estamos
					// movindo un objeto
					float despx = pointX - mover_xini;
					float despy = pointY - mover_yini;

					// The threshold is a fifteenth of the container width, using integer division:
					// 1080 px gives 72 px. Shorter movements stay a tap, so the UP handler may
					// select an object.
					if (Math.sqrt((despx * despx) + (despy * despy)) > contenedor
							.getWidth() / 15) {
						accion_iniciada = 1; // Estamos moviendo objeto...
					}

				}
			}

			if (accion_iniciada == 1 || accion_iniciada == 2) {

				View objeto = (View) objetoSeleccionado;

				// Centers the object on the midpoint between the fingers. With fingers at
				// (100,100) and (300,100) and an object 100 wide: 100+100-50 = 150, so the
				// object's center lands at x=200.
				if (event.getPointerCount() == 2) {
					float pointX2 = event.getX(1);
					float pointY2 = event.getY(1);

					// Centramos el objeto entre los dos dedos
					float puntoX = (pointX2 - pointX) / 2 + pointX
							- objeto.getWidth() / 2;
					float puntoY = (pointY2 - pointY) / 2 + pointY
							- objeto.getHeight() / 2;
					objeto.setX(puntoX);
					objeto.setY(puntoY);

				} else {
					// Drags relative to the object's position at ACTION_DOWN. The result is
					// clamped so the object can go at most its own size off the left or top edge
					// and no further than the view's width or height. Starting at 50 and moving
					// -500 with width 200 gives max(-200, -450) = -200.
					float despx = pointX - mover_xini;
					float despy = pointY - mover_yini;

					// Movemos el objeto si hay espacio...
					int posFinalx = Math.max(-objeto.getWidth(),
							(int) (mover_objeto_xini + despx));
					int posFinaly = Math.max(-objeto.getHeight(),
							(int) (mover_objeto_yini + despy));

					posFinalx = Math.min(v.getWidth(), posFinalx);
					posFinaly = Math.min(v.getHeight(), posFinaly);

					objeto.setX(posFinalx);
					objeto.setY(posFinaly);
				}

			}

			// Pulsamos con dos dedos para rotar
			if (accion_iniciada == 2) {

				// A one-finger MOVE during a pinch is ignored, because the pinch state only makes
				// sense with two pointers.
				if (event.getPointerCount() == 1) {
					output = false;
					break;
				}

				float x1 = event.getX(0) - event.getX(1);
				float y1 = event.getY(0) - event.getY(1);
				double temp_separacion = Math.sqrt((x1 * x1) + (y1 * y1));
				double dif_separacion = temp_separacion - separacion_dedos;

				// Text scales by current separation over four times the start separation. With a
				// start size of 40, a start separation of 100 and a current separation of 200:
				// 40*200/400 = 20.
				View viewSeleccionado = (View) objetoSeleccionado;

				if (viewSeleccionado instanceof EdImageView) {
					// The image width grows by the same number of pixels that the finger gap grew,
					// and the height follows the stored ratio. From 400 wide with a ratio of
					// 1.333, a gap growth of 100 gives 500x375.
					double nuevoWidth = widthOriginal + dif_separacion;

					viewSeleccionado.setLayoutParams(new FrameLayout.LayoutParams(
							(int) (nuevoWidth), (int) (nuevoWidth / proporcionOriginal)));
				}

				if (viewSeleccionado instanceof EdTextView)
					((EdTextView) viewSeleccionado)
							.setTextSize((int) ((tamanyoInicial * ((separacion_dedos + dif_separacion) / (4 * separacion_dedos)))));

				// Hallamos el ngulo entre los dedos inicial y actual...
				x1 = event.getX(0) - event.getX(1);
				y1 = event.getY(0) - event.getY(1);

				// calcular el valor del ngulo actual...
				final double inRads = Math.atan2(x1, y1);
				double tempAnguloActual = Math.toDegrees(inRads);

				// The rotation is the start angle plus how far the finger angle turned, measured
				// in the opposite direction. With an original of 0, a start of -90 and a current
				// of -60: 0 + (-90 + 60) = -30 degrees.
				final double anguloActual = rotacionOriginal
						+ (angulo_dedos - tempAnguloActual);

				// Aplicamos el ngulo actual...
				// Ahora lo aplicamos al objeto, y no al contenedor.
				objetoSeleccionado.rotar(anguloActual);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Si no se ha iniciado alguna accin, comprobamos la marcacin del
			// objeto...
			if (accion_iniciada == 0) {

				// A tap selects the last-added object whose unrotated box contains the point. The
				// loop returns as soon as it finds one, so only one object is selected.
				for (int i = objetos.size() - 1; i >= 0; i--) {
					ObjetoEditorAcciones otemp = objetos.get(i);
					float tx = otemp.getX();
					float ty = otemp.getY();
					int tw = otemp.getWidth();
					int th = otemp.getHeight();
					if (tx < pointX && ty < pointY && tw + tx > pointX
							&& th + ty > pointY) {
						seleccionarObjeto(otemp);
						output = false;
						finalizarAccion();
						return output;
					}
				}
			}

			// Taps on empty space and the end of a drag or pinch both land here; the current
			// selection is kept and its box redrawn.
			finalizarAccion();
			output = false;
			break;

		default:
			// Covers the second finger's down and up and any other action, without changing state.
			output = false;
		}

		return output;
	}

	public void finalizarAccion() {
		// Resetting both values makes the next MOVE decide afresh between a drag and a pinch.
		accion_iniciada = 0; // Todo ha acabado
		separacion_dedos = 0; // Si se ha escalado, hay que reiniciar la
								// separacion

		if (objetoSeleccionado instanceof EdImageView)
			restaurarImgs();

		// With no selection, seleccionarObjeto only removes the box.
		seleccionarObjeto(objetoSeleccionado);// Redibuja el cuadro de seleccin
	}

	public void herramientaSeleccionar() {
		// Only the selection is cleared; the current tool and drawing layer stay as they are.
		objetoSeleccionado = null;

		if (cuadroSeleccion != null)
			contenedor.removeView(cuadroSeleccion);
	}

	@Override
	public void onBackPressed() {
		// Removes every child and clears both lists before going back to Splash, so the views and
		// bitmaps are released with the activity.
		contenedor.removeAllViews();
		drawViewsList.clear();
		objetos.clear();

		System.gc();

		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		finish();
	}

	// Marca el objeto seleccionado en el arrayList.
	public void seleccionarObjeto(ObjetoEditorAcciones oea) {
		// Always removes the old box. A null argument leaves objetoSeleccionado unchanged, so
		// callers cannot deselect through this method; herramientaSeleccionar does that.
		if (cuadroSeleccion != null) // Si habia un objeto seleccionado,
										// quitamos el cuadro de seleccion
			contenedor.removeView(cuadroSeleccion);

		if (oea != null) {
			objetoSeleccionado = oea;
			redibujarCuadroSeleccion();
			contenedor.invalidate();
		}
	}

	public void redibujarCuadroSeleccion() {
		if (cuadroSeleccion != null)
			contenedor.removeView(cuadroSeleccion);

		// Requires a selected object, since it is cast and read without a null check. Text is
		// measured with measure(0,0), which asks for its natural size, because a newly added text
		// view has no width yet. Other objects use their laid-out size.
		View v = (View) objetoSeleccionado;
		FrameLayout.LayoutParams lp = null;
		if (objetoSeleccionado instanceof EdTextView) {
			EdTextView etv = (EdTextView) objetoSeleccionado;
			etv.measure(0, 0);
			lp = new FrameLayout.LayoutParams(etv.getMeasuredWidth(),
					etv.getMeasuredHeight());

		} else
			lp = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
		// The box takes the object's unrotated position as margins and its angle through the
		// SeleccionView constructor, so it overlays the object as it stands.
		lp.leftMargin = (int) v.getX();
		lp.topMargin = (int) v.getY();

		cuadroSeleccion = new SeleccionView(this,
				objetoSeleccionado.getAngulo(), this);
		cuadroSeleccion.setLayoutParams(lp);
		contenedor.addView(cuadroSeleccion);
		// Raising the box puts it above every object and the event view. The next object add
		// brings the event view back in front.
		cuadroSeleccion.bringToFront();
		cuadroSeleccion.postInvalidate();
	}

	public void borrarSeleccionado() {
		// Requires a selection. The view is found in contenedor by getIdentificador(), so the
		// object's view id must equal that identifier for the view to be removed.
		int idObjetoBorrar = objetoSeleccionado.getIdentificador();
		View objetoAborrar = contenedor.findViewById(idObjetoBorrar);

		objetos.remove(objetoSeleccionado);
		contenedor.removeView(objetoAborrar);

		herramientaSeleccionar();// Quita la herramienta seleccionada
	}

	// Mtodo que devuelve un nuevo Id para cada objeto
	public int getNextId() {
		// Increments before returning, so the first id handed out is 126, then 127, and so on.
		contador_identificadores++;
		return contador_identificadores;
	}

	public void addCameraPhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The capture is named by the current time in milliseconds. Its path is kept in the static
		// fullFilename, because the camera writes straight to EXTRA_OUTPUT and onActivityResult
		// later needs that path.
		String filename = System.currentTimeMillis() + ".jpg";

		fullFilename = RUTA_FOTOS + "/" + filename;
		// open the camera to take pictures
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(fullFilename)));
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}
	
	public void addGalleryPhoto() {
		// Uses request code 0, which onActivityResult tells apart from the camera code. If no app
		// can handle ACTION_PICK, a toast is shown instead.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try {
		    startActivityForResult(photoPickerIntent, 0);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(this, "Please install a File Manager.", 
		        Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Shared between the two result paths: the camera flow reads it in redimensionarFoto, and the
	 * gallery flow overwrites it with the picked path.
	 */
	static String fullFilename;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A camera capture is resized first, then added as a new object on top; it does not
		// replace the background.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			uri_redim = redimensionarFoto();
			addFotoLienzo(uri_redim);
		}

		if(requestCode == 0 && resultCode == RESULT_OK){
		    // getPath resolves content and file URIs to a filesystem path. If it yields null,
		    // creating the File throws, the catch discards the error, and no photo is added.
		    Uri uri = data.getData();

		    try {
		        String path = getPath(this, uri);
		        fullFilename = path;
		        addFotoLienzo(fullFilename);
		    } catch (Exception e) {
		    }
		}
	}

	public void setFotoLienzo(String img) {
		// The first call creates the background at child index 0, behind everything, and registers
		// it in objetos. Later calls only replace its bitmap, leaving its position, size and
		// rotation as they were.
		if (foto == null) {
			foto = new EdImageView(Editor.this);

			Uri uriFoto = Uri.fromFile(new File(img));
			try {
				Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uriFoto);
				foto.setImageBitmap(bmpFoto);

			} catch (IOException e) {
				// A failed load is only logged; the view is still added and selected with no
				// bitmap.
				Log.e("", "aaa: "
						+ "Error al cargar la foto en el editor desde la uri \""
						+ img + " \". " + e.toString());
			}

			contenedor.addView(foto, 0);
			objetos.add(foto);

			// Ahora lo posiciono delante de las fotos...
			contenedorEventos.bringToFront();
			contenedor.postInvalidate();
			seleccionarObjeto(foto);

		} else {
			Uri uriFoto = Uri.fromFile(new File(img));
			try {
				Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uriFoto);
				foto.setImageBitmap(bmpFoto);

			} catch (IOException e) {
				Log.e("", "aaa: "
						+ "Error al cargar la foto en el editor desde la uri \""
						+ img + " \". " + e.toString());
			}
			contenedorEventos.bringToFront();
			seleccionarObjeto(foto);

		}
	}

	public void addFotoLienzo(String img) {
		// This local variable shadows the background field, so every call adds an independent
		// object on top of the other children. The new object is not selected.
		EdImageView foto = new EdImageView(Editor.this);

		Uri uriFoto = Uri.fromFile(new File(img));
		try {
			Bitmap bmpFoto = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uriFoto);
			foto.setImageBitmap(bmpFoto);

		} catch (IOException e) {
			Log.e("", "aaa: "
					+ "Error al cargar la foto en el editor desde la uri \""
					+ img + " \". " + e.toString());
		}

		contenedor.addView(foto);
		objetos.add(foto);

		// Ahora lo posiciono delante de las fotos...
		contenedorEventos.bringToFront();
		contenedor.postInvalidate();
	}

	public void addStickerLienzo(int drawable) {
		// Stickers come from a drawable resource id instead of a file. Like the other adds, the
		// new object goes on top and is registered for selection.
		EdImageView sticker = new EdImageView(Editor.this);

		sticker.setImageResource(drawable);
		contenedor.addView(sticker);
		objetos.add(sticker);

		// Ahora lo posiciono delante de las fotos...
		contenedorEventos.bringToFront();
	}

	public void addTextoLienzo(EdTextView tv) {

		// Adding to objetos is what makes the text selectable by the tap hit test. The caller
		// chooses whether to select it.
		contenedor.addView(tv);
		objetos.add(tv);

		// Ahora lo posiciono delante de las fotos...
		contenedorEventos.bringToFront();

	}

	public String redimensionarFoto() {
		Uri imageUri = Uri.fromFile(new File(fullFilename));
		Display display = getWindowManager().getDefaultDisplay();
		// The screen size sets the target. The shorter side of the photo is matched to the screen:
		// portrait photos take the screen width, landscape and square photos take the screen
		// height.
		int widthScreen = display.getWidth(); // deprecated
		int heightScreen = display.getHeight(); // deprecated

		String nueva_ruta = RUTA_FOTOS + "/" + System.currentTimeMillis()
				+ "_redim.jpg";

		try {

			Bitmap foto = MediaStore.Images.Media.getBitmap(
					getContentResolver(), imageUri);

			int ancho, alto;
			// For a 3000x4000 photo the ratio is 0.75, so a 1080-wide screen gives 1080x1440. A
			// 4000x3000 photo has ratio 1.333, so a 1920-high screen gives 2560x1920.
			float proporcion = foto.getWidth() / (float) foto.getHeight();
			if (proporcion < 1) {
				ancho = widthScreen;
				alto = (int) (ancho / proporcion);
			} else {
				alto = heightScreen;
				ancho = (int) (alto * proporcion);
			}

			Bitmap redimensionada = getResizedBitmap(foto, ancho, alto);

			FileOutputStream out = null;

			try {

				out = new FileOutputStream(nueva_ruta);
				// Writes a JPEG at quality 95 next to the original capture, under a name ending in
				// _redim.jpg.
				redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (IOException e) {
			Log.e("", "aaa: Error obteniendo imagen desde URI");
		}

		// The new path is returned even if loading or writing failed. The caller then tries to
		// load that path and, on failure, only logs.
		return nueva_ruta;
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The scale factors come from target over source size. For 4000x3000 to 2560x1920 both are
		// 0.64, so the aspect ratio is kept whenever the caller passes a matching pair.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public String guardarContenido() {
		
		// Images are restored to full quality, and the selection box is dropped, before rendering,
		// so the saved picture holds neither lowered images nor the box.
		restaurarImgs();
		if (cuadroSeleccion != null)
			herramientaSeleccionar();

		// The container is rendered with every child in z-order, including drawing layers and the
		// transparent event view.
		Bitmap bm = getBitmapFromView(contenedor);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes); // bm is the bitmap
															// object

		String rutaFoto = RUTA_FOTOS + File.separator + "saved_"
				+ System.currentTimeMillis() + ".jpg";

		// Stays empty unless the file is fully written, so callers get an empty string on failure.
		String res = "";

		File f = new File(rutaFoto);
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);

			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}

			res = rutaFoto;

			Toast.makeText(Editor.this, "Picture saved!", Toast.LENGTH_LONG)
					.show();

			// Scanning registers the new file with the media store so that gallery apps list it.
			// The completion callback does nothing.
			MediaScannerConnection.scanFile(Editor.this,
					new String[] { res }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

		} catch (IOException e) {
			Toast.makeText(Editor.this, "Error saving picutre",
					Toast.LENGTH_LONG).show();
		}

		return res;
	}

	public static Bitmap getBitmapFromView(View view) {

		// Requires a laid-out view, because Bitmap.createBitmap rejects a width or height of zero.
		// Without a background drawable the bitmap is filled with white first, since JPEG has no
		// transparency.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}

	// Al crear o ampliar un dibujo, se baja la calidad de las imagenes
	public void imgsToLow() {
		// Calls setLow on every EdImageView child of the container. The tool buttons and image
		// drags call it; restaurarImgs undoes it at the end of an image gesture and before saving.
		int numChildren = contenedor.getChildCount();
		for (int i = 0; i < numChildren; i++) {

			if (contenedor.getChildAt(i) instanceof EdImageView) {
				((EdImageView) contenedor.getChildAt(i)).setLow();
			}
		}
	}

	public void restaurarImgs() {
		// Calls setOriginal on every EdImageView child, so images lowered by any earlier call
		// return together.
		int numChildren = contenedor.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			if (contenedor.getChildAt(i) instanceof EdImageView) {
				((EdImageView) contenedor.getChildAt(i)).setOriginal();
			}
		}
	}

	public void compartir(String nImg) {
		Uri imagen = Uri.parse("file://" + nImg);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, imagen);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	/**
	 * For content URIs it queries the "_data" column and returns the first row. Any failure during
	 * the query is swallowed and yields null. File URIs return their path directly, and every
	 * other scheme returns null.
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
	    if ("content".equalsIgnoreCase(uri.getScheme())) {
	        String[] projection = { "_data" };
	        Cursor cursor = null;

	        try {
	            cursor = context.getContentResolver().query(uri, projection, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow("_data");
	            if (cursor.moveToFirst()) {
	                return cursor.getString(column_index);
	            }
	        } catch (Exception e) {
	            // Eat it
	        } finally {
	            if (cursor != null)
	                cursor.close();
	        }
	    }
	    else if ("file".equalsIgnoreCase(uri.getScheme())) {
	        return uri.getPath();
	    }

	    return null;
	}

	public void deshacer() {
		// Asks the current layer to undo first. Only when that returns false, and layers remain,
		// is the whole layer removed and the previous one made current. When the last layer is
		// removed, drawViewActual keeps pointing at the removed view.
		if (!drawViewActual.deshacer() && drawViewsList.size() > 0) {

			contenedor.removeView(drawViewActual);
			drawViewsList.remove(drawViewsList.size() - 1);

			if (drawViewsList.size() > 0) {
				drawViewActual = drawViewsList.get(drawViewsList.size() - 1);
			}
		}
	}

	public void seleccionarPincel() {
		// Clears the selection, then pushes a layer with tool value 1 and the current coloractual.
		// Because the layer is added last, it sits above the event view and receives the strokes.
		herramientaSeleccionar();
		herramienta_seleccionada = 1;
		drawViewActual = new DrawView(Editor.this, coloractual);
		drawViewActual.setHerramienta(1);
		contenedor.addView(drawViewActual);
		drawViewsList.add(drawViewActual);
		imgsToLow();
	}

	// Esto es para modificar el grosor del trazo
	public float getTamanyoTrazo() {
		return tamanyoTrazo;
	}

	public void setTamanyoTrazo(float tt) {
		// The pixel size is the fraction times a tenth of the container width, and that tenth uses
		// integer division. A 1080-wide container and a fraction of 0.4 give 108 * 0.4 = 43.2.
		float max = getContenedorWidth() / 10;
		tamanyoTrazo = max * tt;
	}

	/**
	 * The color handed to every new DrawView. Only setColor changes it, so text color picks and
	 * the eraser sentinel leave it alone.
	 */
	int coloractual = Color.BLUE;

	public void setColor(String c) {
		this.colorSeleccionado = c;
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Callers
		// pass "#" followed by a six-digit entry from colorList.
		coloractual = Color.parseColor(c);
	}

	public String getColor() {
		return colorSeleccionado;
	}

	public int getContenedorWidth() {
		return this.contenedor.getWidth();
	}

	public int getContenedorHeight() {
		return this.contenedor.getHeight();
	}

	public void desseleccionarColores() {

	}

	public void ocultarTodo() {
		// Hides every nested panel and both top-level submenus, while ocultarSubmenus leaves the
		// top-level menus visible. The menu buttons choose between them depending on whether a
		// whole menu should close.
		ocultarSubmenus();
		submenu.setVisibility(View.GONE);
		submenu_texto.setVisibility(View.GONE);
	}

	public void ocultarSubmenus() {
		subsubmenu.setVisibility(View.GONE);
		submenu_colores.setVisibility(View.GONE);
		submenu_tamanyo.setVisibility(View.GONE);
		subsubmenu_text_aux.setVisibility(View.GONE);
		subsubmenu_text_edit.setVisibility(View.GONE);
	}

	public int gettipopincel() {
		return tipopincel;
	}

	/**
	 * Starts as LAPIZ until a tool button runs. Readers get the value through gettipopincel.
	 */
	int tipopincel = LAPIZ;

}
