package com.miviren.flower.ordertime;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    /**
     * The array is held as given, so later changes to it show on the wheel.
     */
    private  String[] days;


    /**
     * Constructor
     * @param days
     *            the wheel items
     */
    public NumericWheelAdapter(String[] days) {
        this.days = days;
    }

    @Override
    public String getItem(int index) {

                // There is no bounds check: an index outside the array throws.
                return days[index];
    }

    @Override
    public int getItemsCount() {
        return days.length;
    }

    @Override
    public int getMaximumLength() {
        int maxLength = 0;
        for (String day : days) {
            maxLength = Math.max(maxLength, day.length());
        }
        return maxLength;
    }
}
