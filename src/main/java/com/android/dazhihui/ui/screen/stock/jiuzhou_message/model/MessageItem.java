/*
 * Holds what one push-setting row needs: an icon resource, a title, a checked state, a reflected
 * setter and an int code. The settings screen fills these in for each push type.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.model;

import java.lang.reflect.Method;

/** One row of the push settings list. */
public class MessageItem {
  private int iconRes;
  private String title;
  private String subtitle;
  private boolean checked;
  /**
   * Expected to take one boolean, because the settings screen stores single-boolean PushSettings
   * setters here.
   */
  private Method switchMethod;
  private int code;

  public int getIconRes() {
    return this.iconRes;
  }

  public String getSubtitle() {
    return this.subtitle;
  }

  public Method getSwitchMethod() {
    return this.switchMethod;
  }

  public String getTitle() {
    return this.title;
  }

  public int getCode() {
    return this.code;
  }

  public boolean isChecked() {
    return this.checked;
  }

  public void setIconRes(int iconRes) {
    this.iconRes = iconRes;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setSwitchMethod(Method switchMethod) {
    this.switchMethod = switchMethod;
  }
}
