/*
 * Three values naming a vertical direction, or NONE.
 */
package com.draralio.king.james.bible.free;

// Vertical direction
public enum Direction {
    NONE,
    DOWN,
    UP
}
