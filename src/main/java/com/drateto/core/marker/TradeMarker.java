/*
 * Marker that also counts as a ParamMarker wherever one is expected.
 */
package com.drateto.core.marker;

public interface TradeMarker extends ParamMarker {

}
