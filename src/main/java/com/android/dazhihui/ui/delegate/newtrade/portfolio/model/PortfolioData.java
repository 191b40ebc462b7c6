/*
 * Holds an account, an advisor id and a list of position records. The list is stored and returned
 * by reference, so a change made through either side is seen by both. Every field is null until
 * set.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import java.util.ArrayList;

public class PortfolioData {

    private String account;
    private String advisorId;
    private ArrayList<PositionRecord> positions;

    public PortfolioData() {

    }

    public void setPositions(ArrayList<PositionRecord> positions) {
        this.positions = positions;
    }

    public void setAdvisorId(String advisorId) {
        this.advisorId = advisorId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAdvisorId() {
        return advisorId;
    }

    public ArrayList<PositionRecord> getPositions() {
        return positions;
    }
}
