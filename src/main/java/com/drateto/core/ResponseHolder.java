/*
 * Keeps one shared MapResponse in a static field, set directly or by parsing a message string with
 * KeyValueParser. getResponse returns whatever was set last, or null before either setter has run.
 */
package com.drateto.core;

import com.drateto.core.parser.KeyValueParser;
import com.drateto.core.response.MapResponse;

public class ResponseHolder
{
    private static MapResponse response;

    public static MapResponse getResponse()
    {
        return response;
    }

    public static void setResponse(MapResponse response)
    {
        ResponseHolder.response = response;
    }

    public static void loadResponse(String message)
    {
        ResponseHolder.response = KeyValueParser.parseKeyValues(message);
    }
}
