/*
 * Source-retained int constants 0 to 3 for home, parent, search and recent navigation.
 */
package com.ralsalio.filebroswer.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileNavigationType {
    int NAV_HOME = 0;
    int NAV_PARENT = 1;
    int NAV_SEARCH = 2;
    int NAV_RECENT = 3;
}
