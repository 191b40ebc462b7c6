package com.drateto.core.bean;

/**
 * One item of a plate index reply (PlateIndexResponse.items). The code reads none of its values,
 * so it carries none.
 */
public class PlateIndexItem {
}
