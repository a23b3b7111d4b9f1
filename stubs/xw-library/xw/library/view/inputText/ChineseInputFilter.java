/* Stand-in for the private xw.library's ChineseInputFilter (no source or artifact known): Chinese-only input for an EditText. */
package xw.library.view.inputText;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only Chinese characters (CJK unified ideographs); anything else typed or pasted
 * is dropped.
 */
public class ChineseInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                kept.append(c);
            } else {
                dropped = true;
            }
        }
        // null keeps the source unchanged (with its spans) when nothing had to go.
        return dropped ? kept.toString() : null;
    }
}
