package com.zenvito.servicecentre.utils;

/**
 * Kind of value a @Verify field holds.
 */
public enum Type {
    TEXT
}
