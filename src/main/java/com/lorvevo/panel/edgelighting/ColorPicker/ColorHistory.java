/*
 * Holds process-wide color picker state in static fields: a newest-first list of up to six recent
 * colors and the picked and current colors.
 */
package com.lorvevo.panel.edgelighting.ColorPicker;

import java.util.LinkedList;

public final class ColorHistory {

    private static LinkedList<Integer> recentColors;
    private static Integer currentColor = null;
    private static Integer pickedColor = null;
    private static Integer secondaryColor = null;

    /**
     * Each construction swaps in an empty shared list and so clears the history; one construction
     * must happen before addRecentColor.
     */
    public ColorHistory() {
        recentColors = new LinkedList<Integer>();
    }

    /**
     * @return a linked list of the most recently used colors up to 6 colors.
     */
    public static LinkedList<Integer> getRecentColors() {
        return recentColors;
    }

    public static Integer getPickedColor() {
        return pickedColor;
    }

    public static Integer getSecondaryColor() {
        return secondaryColor;
    }

    public static Integer getCurrentColor() {
        return currentColor;
    }

    public static void setPickedColor(Integer integer) {
        pickedColor = integer;
    }

    public static void setCurrentColor(int color) {
        currentColor = Integer.valueOf(color);
    }

    /**
     * At six entries the oldest, last item is dropped before the new color is put first;
     * duplicates are kept.
     */
    static void addRecentColor(Integer color) {
        if (recentColors.size() >= 6)
            recentColors.removeLast();
        recentColors.addFirst(color);
    }
}
