/*
 * Robolectric shadows for MediaStore. Scanning a file returns that file's own URI, and reading an
 * image decodes the actual file through the content resolver.
 */
package com.sylarex.sticky.quick.notes;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric no tiene el proveedor de medios de Android.
@Implements(MediaStore.class)
public class ShadowMedios {

	// Android cambia la ruta file: que se le pasa a la camara por la que le da el escaner de
	// medios; sin proveedor, el escaner devuelve la del mismo fichero.
	@Implementation
	protected static Uri scanFile(ContentResolver cr, File file) {
		// The Editor therefore keeps working with the same file the camera wrote.
		return Uri.fromFile(file);
	}

	// Con graficos NATIVE, Robolectric devuelve una imagen en blanco de 100x100 para cualquier
	// foto; aqui se lee la foto de verdad, como hace Android.
	@Implements(MediaStore.Images.Media.class)
	public static class Fotos {

		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			// The content resolver also opens file: URIs, such as those from the gallery tests.
			InputStream in = cr.openInputStream(url);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				in.close();
			}
		}
	}
}
