/*
 * Plain holder for one home-screen button: its title text, drawable resource id and category code.
 */
package com.calvazo;

public class MainActivityItem {
    public String title;
    public int imageResource;
    public int centerType;
}
