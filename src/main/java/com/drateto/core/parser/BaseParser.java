/*
 * Empty class with no members; ServerListParser extends it.
 */
package com.drateto.core.parser;

public class BaseParser {
}
