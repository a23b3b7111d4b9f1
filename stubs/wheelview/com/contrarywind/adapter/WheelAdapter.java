package com.contrarywind.adapter;

/** Stand-in for WheelView's WheelAdapter (the library isn't served): the items a wheel shows. */
public interface WheelAdapter<T> {

    int getItemsCount();

    /** The item at {@code index}; the wheel shows {@code String.valueOf(item)}. */
    T getItem(int index);

    int indexOf(T o);
}
