/*
 * Maps a numeric element type to the matching Element subclass, either as an empty instance or
 * built from a shared data-layer element. Types 3 to 8 give rectangle, parallelogram, diamond,
 * ellipse, arrow and table elements, and types 1 and 2 give a plain Element.
 */
package com.drarerex.ralsalio.model.shape.element;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.MetaData;

public class ElementFactory {

    private ElementFactory() {
    }

    /**
     * Never returns null: types 1 and 2 and any unknown type fall back to the plain Element
     * created first.
     */
    public static Element createEmptyElement(int elementType) {
        Element element = new Element();
        switch (elementType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                element = new RectangleElement();
                break;
            case 4:
                element = new ParallelogramElement();
                break;
            case 5:
                element = new DiamonElement();
                break;
            case 6:
                element = new EllipseElement();
                break;
            case 7:
                element = new ArrowElement();
                break;
            case 8:
                element = new TableElement();
                break;
            default:
                break;
        }
        return element;
    }

    /**
     * Unlike createEmptyElement, an unknown type yields null here, so callers must check the
     * result.
     */
    public static Element createFromShared(com.lorrito.datalayer.share.Element element, MetaData metaData) {
        Element p_element = null;
        switch (element.elementType) {
            case 1:
            case 2:
                p_element = new Element(element, metaData);
                break;
            case 3:
                p_element = new RectangleElement(element, metaData);
                break;
            case 4:
                p_element = new ParallelogramElement(element, metaData);
                break;
            case 5:
                p_element = new DiamonElement(element, metaData);
                break;
            case 6:
                p_element = new EllipseElement(element, metaData);
                break;
            case 7:
                p_element = new ArrowElement(element, metaData);
                break;
            case 8:
                p_element = new TableElement(element, metaData);
                break;
            default:
                break;
        }
        return p_element;
    }
}
