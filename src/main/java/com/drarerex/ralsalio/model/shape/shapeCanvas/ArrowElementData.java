/*
 * Holds the settings of one arrow element: a type code, a packed ARGB color, a direction code and
 * the inherited tickness, with copy giving an independent duplicate.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

import androidx.annotation.ColorInt;

public class ArrowElementData extends ElementData {
	private int         elementType;
	@ColorInt
	private int         color;
	private int         direction;

	public ArrowElementData() {
	}

	/**
	 * All fields are primitives, so the duplicate shares no state with this object; a field added
	 * later stays zero in copies unless a matching setter call is added here.
	 */
	public ArrowElementData copy() {
		ArrowElementData data = new ArrowElementData();
		data.setColor(color);
		data.setElementType(elementType);
		data.setTickness(tickness);
		data.setDirection(direction);

		return data;
	}

	public int getColor() {
		return color;
	}

	public int getDirection() {
		return direction;
	}

	public int getElementType() {
		return elementType;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setElementType(int elementType) {
		this.elementType = elementType;
	}

	@Override
	public String toString() {
		return "ArrowElementData{" + "elementType=" + elementType + ", color=" + color
				+ ", tickness=" + tickness + ", direction=" + direction + '}';
	}
}
