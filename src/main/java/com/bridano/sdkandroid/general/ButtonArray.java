/*
 * Serializable holder of three ColorArray values, one for each button state, exposed through plain
 * getter and setter pairs.
 */
package com.bridano.sdkandroid.general;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class ButtonArray implements Serializable {
    /**
     * Gson reads the JSON key "default" into def, because default is a reserved word in Java and
     * cannot name a field.
     */
    @SerializedName("default")
    private ColorArray def;
    private ColorArray highlighted;
    private ColorArray disabled;

    public ColorArray getDef() {
        return def;
    }

    public void setDef(ColorArray def) {
        this.def = def;
    }

    public ColorArray getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(ColorArray highlighted) {
        this.highlighted = highlighted;
    }

    public ColorArray getDisabled() {
        return disabled;
    }

    public void setDisabled(ColorArray disabled) {
        this.disabled = disabled;
    }
}
