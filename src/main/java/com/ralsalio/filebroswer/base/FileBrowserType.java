/*
 * Source-retained int constants 0 to 4 for the local, cloud, recent, search and web browser kinds.
 */
package com.ralsalio.filebroswer.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileBrowserType {
    int BROWSER_LOCAL = 0;
    int BROWSER_CLOUD = 1;
    int BROWSER_RECENT = 2;
    int BROWSER_SEARCH = 3;
    int BROWSER_WEB = 4;
}
