/*
 * Declares an empty class that suppresses Android's ViewConstructor lint check.
 */
package com.drarerex.ralsalio.v3.fragment.schedule.widget;

import android.annotation.SuppressLint;

@SuppressLint("ViewConstructor")
public class CustomDayView {
}
