/*
 * Holds nine capital values, such as balance, frozen and available amounts and an exchange rate,
 * as plain text, with one getter and setter per field.
 */
package com.android.dazhihui.ui.delegate.domain;

public class HKCapitalData {
    /**
     * Every value, the numeric ones included, is a String. Any sum or comparison needs parsing
     * first, and no format or unit is fixed here.
     */
    private String available;
    private String balance;
    private String currency;
    private String exchangeRate;
    private String frozen;
    private String profit;
    private String property;
    private String take;
    private String value;

    public String getAvailable() {
        return available;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getFrozen() {
        return frozen;
    }

    public String getProfit() {
        return profit;
    }

    public String getProperty() {
        return property;
    }

    public String getTake() {
        return take;
    }

    public String getValue() {
        return value;
    }

    /**
     * Setters store whatever they receive, null included, and nothing checks that the values agree
     * with each other.
     */
    public void setAvailable(String available) {
        this.available = available;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setFrozen(String frozen) {
        this.frozen = frozen;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setTake(String take) {
        this.take = take;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
