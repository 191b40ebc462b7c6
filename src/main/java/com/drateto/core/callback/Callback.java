/*
 * Empty marker interface that most callback types in this package extend, so they can be held as
 * one type.
 */
package com.drateto.core.callback;

public interface Callback {

}
