/*
 * Launch helper that goes from Splash to the Editor the same way a user does. It takes the
 * Editor's intent from the Splash shadow and renders the whole window into a PNG.
 */
package com.sylarex.sticky.quick.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Arranque de la app bajo Robolectric, como la abre un usuario: Splash abre el Editor, y se guarda
// una imagen de su ventana en target/editor.png. No es un test: mvn -B test -Dtest=Arranque
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void abrir() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Uses the exact intent Splash produced, so the Editor gets the same "img" extra it would
		// get on a device.
		Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		View ventana = editor.getWindow().getDecorView();
		// The decor view already has a size here because setup() ran the activity through layout.
		Bitmap bm = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(),
				Bitmap.Config.ARGB_8888);
		ventana.draw(new android.graphics.Canvas(bm));
		File png = new File("target/editor.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Prints the absolute path so the image can be found after the run.
		System.out.println("Editor: " + png);
	}
}
