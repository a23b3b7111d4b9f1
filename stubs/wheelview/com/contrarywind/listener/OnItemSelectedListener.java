package com.contrarywind.listener;

/** Stand-in for WheelView's OnItemSelectedListener (the library isn't served). */
public interface OnItemSelectedListener {

    /** The user scrolled the wheel to another item and it came to rest there. */
    void onItemSelected(int index);
}
