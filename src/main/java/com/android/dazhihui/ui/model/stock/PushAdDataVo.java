/*
 * Plain bean of three strings (data, slot and version), set and read through getters and setters
 * without checks or conversion; unset fields stay null.
 */
package com.android.dazhihui.ui.model.stock;

public class PushAdDataVo {
    private String Data;
    private String Slot;
    private String Version;

    public String getData() {
        return this.Data;
    }

    public String getSlot() {
        return this.Slot;
    }

    public String getVersion() {
        return this.Version;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public void setSlot(String slot) {
        this.Slot = slot;
    }

    public void setVersion(String version) {
        this.Version = version;
    }
}
