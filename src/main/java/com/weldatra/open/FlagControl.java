package com.weldatra.open;

/**
 * The pay button acts only while flag is true; a started payment clears it.
 */
public class FlagControl {

    public static boolean flag = true;
}
