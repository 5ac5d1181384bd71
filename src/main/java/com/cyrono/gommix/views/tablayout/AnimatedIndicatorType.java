/*
 * Lists the indicator animation styles; DACHSHUND is the only constant.
 */
package com.cyrono.gommix.views.tablayout;

public enum AnimatedIndicatorType {
    DACHSHUND
}
