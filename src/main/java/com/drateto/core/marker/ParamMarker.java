/*
 * Empty marker interface that tags parameter types.
 */
package com.drateto.core.marker;

public interface ParamMarker {

}
