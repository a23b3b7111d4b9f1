/* Stand-in for the private xw.library's CashierInputFilter (no source or artifact known): money input for an EditText. */
package xw.library.view.inputText;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Lets through only an amount of money: digits with at most one "." and two decimals, no
 * leading zeros ("05"), and at most {@link #MAX_VALUE}. A "." typed first becomes "0.".
 */
public class CashierInputFilter implements InputFilter {

    public static final BigDecimal MAX_VALUE = new BigDecimal("99999999.99");

    private static final Pattern MONEY = Pattern.compile("(0|[1-9]\\d*)?(\\.\\d{0,2})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) {
            // Deleting is always allowed.
            return null;
        }
        CharSequence inserted = source.subSequence(start, end);
        boolean prefixed = false;
        if (dstart == 0 && inserted.charAt(0) == '.') {
            inserted = "0" + inserted;
            prefixed = true;
        }
        String result = dest.subSequence(0, dstart).toString() + inserted + dest.subSequence(dend, dest.length());
        if (!MONEY.matcher(result).matches()) {
            return "";
        }
        String amount = result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
        if (new BigDecimal(amount).compareTo(MAX_VALUE) > 0) {
            return "";
        }
        return prefixed ? inserted : null;
    }
}
