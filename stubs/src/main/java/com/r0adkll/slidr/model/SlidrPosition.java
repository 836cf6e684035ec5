// Stand-in for com.r0adkll:slidr (2.x, served only by JCenter): the edge a Slidr panel is swiped from.
package com.r0adkll.slidr.model;

public enum SlidrPosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    VERTICAL,
    HORIZONTAL
}
