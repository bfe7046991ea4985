/*
 * Holds a parallelogram element's type code, packed ARGB color and inherited tickness, with copy
 * producing an independent duplicate.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

import androidx.annotation.ColorInt;

public class ParallelogramElementData extends ElementData {
	private int         elementType;
	@ColorInt
	private int         color;

	public ParallelogramElementData() {
	}

	/**
	 * Each primitive field is set through its setter on a new instance; any field added to this
	 * class must also be copied here or it resets to zero in the copy.
	 */
	public ParallelogramElementData copy() {
		ParallelogramElementData data = new ParallelogramElementData();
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

	@Override
	public String toString() {
		return "ParallelogramElementData{" + "elementType=" + elementType + ", color=" + color
				+ ", tickness=" + tickness + '}';
	}
}
