/*
 * Image object on the canvas (photo or sticker) that can swap between its full bitmap and a cached
 * quarter-resolution copy. Rotation and identity come straight from the view's own rotation and
 * id.
 */
package com.sylarex.sticky.quick.notes;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

// Foto o sticker del lienzo.
public class EdImageView extends ImageView implements ObjetoEditorAcciones {

	/**
	 * Full-resolution bitmap, restored by setOriginal; baja is the reduced copy, built lazily and
	 * kept until a new bitmap is set.
	 */
	Bitmap original;
	Bitmap baja;

	public EdImageView(Editor editor) {
		super(editor);
		// Editor.borrarSeleccionado busca la vista por su identificador.
		setId(editor.getNextId());
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		original = bm;
		// A new image invalidates the old reduced copy, so setLow rebuilds it from the new bitmap.
		baja = null;
		super.setImageBitmap(bm);
	}

	// Muestra una copia a un cuarto de resolucion mientras se dibuja o se arrastra. Su densidad
	// es un cuarto de la original, asi que ocupa lo mismo en pantalla.
	public void setLow() {
		if (original == null)
			return;
		if (baja == null) {
			// The max(1, ...) keeps a valid size for images smaller than 4 px; for example a
			// 100x80 photo becomes 25x20.
			baja = Bitmap.createScaledBitmap(original,
					Math.max(1, original.getWidth() / 4),
					Math.max(1, original.getHeight() / 4), true);
			baja.setDensity(original.getDensity() / 4);
		}
		super.setImageBitmap(baja);
	}

	public void setOriginal() {
		if (original != null)
			super.setImageBitmap(original);
	}

	@Override
	public double getAngulo() {
		return getRotation();
	}

	@Override
	public void rotar(double angulo) {
		setRotation((float) angulo);
	}

	@Override
	public int getIdentificador() {
		return getId();
	}
}
