package com.renbevia.tnpd.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuCreator puts on a row, shown right of the row when it is swiped left.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
