/*
 * Holds a table element's type code, packed ARGB color, row and column values and inherited
 * tickness; copy builds an independent duplicate.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

import androidx.annotation.ColorInt;

public class TableElementData extends ElementData {
	private int         elementType;
	@ColorInt
	private int         color;
	private int         row;
	private int         column;

	public TableElementData() {
	}

	/**
	 * The setter order carries no meaning, since each sets one separate primitive field; all five
	 * values reach the new object.
	 */
	public TableElementData copy() {
		TableElementData data = new TableElementData();
		data.setColumn(column);
		data.setRow(row);
		data.setColor(color);
		data.setElementType(elementType);
		data.setTickness(tickness);
		return data;
	}

	public int getColor() {
		return color;
	}

	public int getColumn() {
		return column;
	}

	public int getElementType() {
		return elementType;
	}

	public int getRow() {
		return row;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setElementType(int elementType) {
		this.elementType = elementType;
	}

	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public String toString() {
		// Lists row and column after tickness, which comes from the base class field.
		return "TableElementData{" + "elementType=" + elementType + ", color=" + color
				+ ", tickness=" + tickness + ", row=" + row + ", column=" + column + '}';
	}
}
