package com.github.javiersantos.materialstyleddialogs.enums;

/** Stand-in for the styles of MaterialStyledDialog (not served): the icon sits in the coloured header. */
public enum Style {
    HEADER_WITH_ICON
}
