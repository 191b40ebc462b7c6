/*
 * Serializable holder for a string-to-string Hashtable of field values, exposed both as a public
 * field and through a plain getter and setter.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 用来存放字段信息
 */
public class FieldMap implements Serializable {

    public Hashtable<String, String> fields;

    public Hashtable<String, String> getFields() {
        return fields;
    }

    public void setFields(Hashtable<String, String> fields) {
        this.fields = fields;
    }
}
