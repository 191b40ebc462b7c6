package com.drateto.core;

/**
 * The echo service's reply: the server time ("t", sent on as the auth timestamp) and the three
 * parts of "ex".
 */
public class Echo {
    public String time;
    public String firstEx;
    public String secondEx;
    public String thirdEx;
}
