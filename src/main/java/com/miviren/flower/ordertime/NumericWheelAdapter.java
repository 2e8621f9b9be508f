/*
 * Serves a fixed String array to a wheel: getItem indexes it directly, getItemsCount is its
 * length, and getMaximumLength scans every entry for the longest text.
 */
package com.miviren.flower.ordertime;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private  String[] items;


    /**
     * Constructor
     * @param items
     *            the wheel items
     */
    public NumericWheelAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {

                // There is no bounds check, so an index outside 0 to length-1 throws
                // ArrayIndexOutOfBoundsException.
                return items[index];
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        int maxLength = 0;
        for (String item : items) {
            // An empty array leaves the result at 0.
            maxLength = Math.max(maxLength, item.length());
        }
        return maxLength;
    }
}
