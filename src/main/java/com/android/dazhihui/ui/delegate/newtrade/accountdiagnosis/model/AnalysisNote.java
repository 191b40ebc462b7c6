/*
 * Holds a note's title, subtitle and content strings; the title and subtitle are fixed at
 * construction, while setContent can replace the content later.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public class AnalysisNote {
    private String title;
    private String subtitle;
    private String content;
    public AnalysisNote(String title,String subtitle,String content){
        this.title = title;
        this.content = content;
        this.subtitle = subtitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
