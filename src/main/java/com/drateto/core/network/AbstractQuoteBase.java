/*
 * Declares an empty package-private abstract subtype of MessageHandler that adds no members.
 */
package com.drateto.core.network;

abstract class AbstractQuoteBase extends MessageHandler {
}
