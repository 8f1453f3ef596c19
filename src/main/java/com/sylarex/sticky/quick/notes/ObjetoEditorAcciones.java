/*
 * Common contract for canvas objects; the position and size methods match View's own, so the image
 * and text views get them without extra code.
 */
package com.sylarex.sticky.quick.notes;

// Acciones comunes de los objetos del lienzo (fotos, stickers y textos).
public interface ObjetoEditorAcciones {

	double getAngulo();

	void rotar(double angulo);

	int getIdentificador();

	float getX();

	float getY();

	int getWidth();

	int getHeight();
}
