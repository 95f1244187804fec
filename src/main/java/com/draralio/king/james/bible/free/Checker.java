/*
 * Declares a single yes-or-no test that implementers answer through check().
 */
package com.draralio.king.james.bible.free;

public interface Checker
{
	public abstract boolean check();
}
