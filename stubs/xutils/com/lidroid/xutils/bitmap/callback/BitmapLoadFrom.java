/* Stand-in for xUtils 2's BitmapLoadFrom (the library isn't served): where a displayed bitmap came from. */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
