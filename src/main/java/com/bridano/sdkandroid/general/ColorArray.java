/*
 * Holds red, green and blue as fractions and alpha as a float, each set to -1 until assigned. The
 * red, green and blue getters scale by 255 and truncate, so 0.5 gives 127 and 1.0 gives 255, while
 * alpha is returned unscaled. isColorArrayValid is true only when no component still equals -1; an
 * unset red reads as -255.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;

class ColorArray implements Serializable {
    private double r = -1;
    private double g = -1;
    private double b = -1;
    private float a = -1;

    public int getR() {
        return (int) (r * 255);
    }

    public void setR(double r) {
        this.r = r;
    }

    public int getG() {
        return (int) (g * 255);
    }

    public void setG(double g) {
        this.g = g;
    }

    public int getB() {
        return (int) (b * 255);
    }

    public void setB(double b) {
        this.b = b;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public boolean isColorArrayValid(){
        if (this.a != -1 && this.r != -1 && this.g != -1 && this.b != -1){
            return true;
        }
        return false;
    }
}
