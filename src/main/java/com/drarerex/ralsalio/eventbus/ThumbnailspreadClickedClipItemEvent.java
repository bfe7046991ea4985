/*
 * Marker event with no data; only its class conveys meaning.
 */
package com.drarerex.ralsalio.eventbus;

public class ThumbnailspreadClickedClipItemEvent {
}
