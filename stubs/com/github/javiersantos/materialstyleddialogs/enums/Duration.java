package com.github.javiersantos.materialstyleddialogs.enums;

/** Stand-in for the animation lengths of MaterialStyledDialog (not served). */
public enum Duration {
    SLOW(1000);

    public final int millis;

    Duration(int millis) {
        this.millis = millis;
    }
}
