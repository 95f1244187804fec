/*
 * Holds no members; package code can create one only through the byte constructor.
 */
package com.draralio.king.james.bible.free;

public final class Constants
{

    private Constants()
    {
    }

    Constants(byte value)
    {
        this();
    }

}
