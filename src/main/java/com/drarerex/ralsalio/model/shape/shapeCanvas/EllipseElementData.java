/*
 * Holds an ellipse element's type code, packed ARGB color and inherited tickness; copy duplicates
 * all three into a new object.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

import androidx.annotation.ColorInt;

public class EllipseElementData extends ElementData {
	private int         elementType;
	@ColorInt
	private int         color;

	public EllipseElementData() {
	}

	/**
	 * The fields are primitives, so the copy is fully independent.
	 */
	public EllipseElementData copy() {
		EllipseElementData data = new EllipseElementData();
		data.setColor(color);
		data.setElementType(elementType);
		data.setTickness(tickness);

		return data;
	}

	public int getColor() {
		return color;
	}

	public int getElementType() {
		return elementType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setElementType(int elementType) {
		this.elementType = elementType;
	}

	/**
	 * Reads tickness straight from the protected base field, so the printed text matches
	 * getTickness.
	 */
	@Override
	public String toString() {
		return "EllipseElementData{" + "elementType=" + elementType + ", color=" + color
				+ ", tickness=" + tickness + '}';
	}
}
