/*
 * Source-retained annotation carrying four int state constants, 0 through 3; the annotation itself
 * is not kept after compilation.
 */
package com.drarerex.ralsalio.model.element;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ElementState {

    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
}
