/*
 * Source-retained int constants naming the two list orderings: by name and by time.
 */
package com.ralsalio.filebroswer.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileArrangedType {
    int ARRANGE_BY_NAME = 0;
    int ARRANGE_BY_TIME = 1;
}
