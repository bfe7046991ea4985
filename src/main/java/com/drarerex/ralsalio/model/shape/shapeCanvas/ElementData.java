/*
 * Holds tickness, a protected double that shape data subclasses inherit and copy.
 */
package com.drarerex.ralsalio.model.shape.shapeCanvas;

public class ElementData {
	protected double tickness;

	public double getTickness() {
		return tickness;
	}

	public void setTickness(double tickness) {
		this.tickness = tickness;
	}
}
