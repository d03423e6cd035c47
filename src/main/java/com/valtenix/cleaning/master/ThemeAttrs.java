/*
 * Holds six attribute resource ids in one shared array.
 */
package com.valtenix.cleaning.master;

/**
 * Attribute resource ids.
 */
public final class ThemeAttrs {

    public static final int[] ids = {2130903184, 2130904083, 2130904138, 2130904139, 2130904140, 2130904141};
    
}
