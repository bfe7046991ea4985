/*
 * Holds a rectangle element's type code, packed ARGB color, corner value and inherited tickness;
 * copy returns an independent duplicate.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

import androidx.annotation.ColorInt;

public class RectangleElementData extends ElementData {
	private int         elementType;
	@ColorInt
	private int         color;
	private int         corner;

	public RectangleElementData() {
	}

	/**
	 * Copies all four primitive values, corner included, so the duplicate keeps the same corner
	 * setting and shares no state with this object.
	 */
	public RectangleElementData copy() {
		RectangleElementData data = new RectangleElementData();
		data.setColor(color);
		data.setElementType(elementType);
		data.setTickness(tickness);
		data.setCorner(corner);

		return data;
	}

	public int getColor() {
		return color;
	}

	public int getCorner() {
		return corner;
	}

	public int getElementType() {
		return elementType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCorner(int corner) {
		this.corner = corner;
	}

	public void setElementType(int elementType) {
		this.elementType = elementType;
	}

	@Override
	public String toString() {
		return "RectangleElementData{" + "elementType=" + elementType + ", color=" + color
				+ ", tickness=" + tickness + ", corner=" + corner + '}';
	}
}
