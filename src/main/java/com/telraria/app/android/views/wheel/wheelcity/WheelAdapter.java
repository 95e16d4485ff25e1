package com.telraria.app.android.views.wheel.wheelcity;

/**
 * Wheel adapter interface with string items.
 */
public interface WheelAdapter {
    /**
     * Return string item at number position
     * @param index the item number
     * @return the string item
     */
    String getItem(int index);

    /**
     * Return count of wheel items
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Returns maximum length of the strings array
     * <br>Neighbour items length may be differ from this value
     * @return the maximum length of string item
     */
    int getMaximumLength();
}
