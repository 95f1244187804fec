/*
 * Holds one Constants instance, shared statically and created when the class initializes.
 */
package com.draralio.king.james.bible.free;

final class ConstantsHolder {
    public static final Constants DEFAULTS = new Constants((byte) 0);
}
