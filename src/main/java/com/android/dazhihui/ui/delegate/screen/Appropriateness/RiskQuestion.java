/*
 * Holds one questionnaire item: its title, subtitle, options, score, hint, note and detail, plus
 * an array of selection flags. Only the selections can be changed after construction.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

public class RiskQuestion
{
  private String detail;
  private String hint;
  private String note;
  private String[] options;
  private int score;
  private String subtitle;
  private boolean[] selections;
  private String title;
  private int type;

  public RiskQuestion(int type, String title, String subtitle, int score, String[] options, boolean[] selections, String hint, String note, String detail)
  {
    this.type = type;
    this.title = title;
    this.options = options;
    this.subtitle = subtitle;
    this.score = score;
    this.selections = selections;
    this.hint = hint;
    this.note = note;
    this.detail = detail;
  }

  public String getDetail()
  {
    return this.detail;
  }

  public String getHint()
  {
    return this.hint;
  }

  public String getNote()
  {
    return this.note;
  }

  public String[] getOptions()
  {
    return this.options;
  }

  public int getScore()
  {
    return this.score;
  }

  public String getSubtitle()
  {
    return this.subtitle;
  }

  /**
   * Returns the stored array itself, so the caller's writes into it are seen by later reads.
   */
  public boolean[] getSelections()
  {
    return this.selections;
  }

  public String getTitle()
  {
    return this.title;
  }

  /**
   * A type of 0 means single choice; any other value counts as not single choice.
   */
  public boolean isSingleChoice()
  {
    return this.type == 0;
  }

  /**
   * Replaces the array reference rather than copying into the old array.
   */
  public void setSelections(boolean[] selections)
  {
    this.selections = selections;
  }
}
