/*
 * A TextWatcher strips the commas from each edit and checks what is left against NUMBER. It
 * regroups a match and writes it back only when the result differs from the current text.
 * mFormatting marks that write, so the nested afterTextChanged it fires returns at once.
 */
package qsbk.app.millionaire.view.widget.formatmoney;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * EditText that groups the integer digits of a plain number in threes with commas, as
 * 1234567.5 becomes 1,234,567.5. Text that is not a plain number is left as typed.
 */
public class AutoFormatEditText extends EditText {
    /**
     * A trailing dot is allowed, so "12." survives while the user is typing. "", "-" and ".5"
     * don't match and are left as typed.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d*)?");

    private boolean mFormatting;

    public AutoFormatEditText(Context context) {
        this(context, null);
    }

    public AutoFormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                String plain = s.toString().replace(",", "");
                if (!NUMBER.matcher(plain).matches()) {
                    return;
                }
                String formatted = group(plain);
                if (!formatted.equals(s.toString())) {
                    mFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mFormatting = false;
                }
            }
        });
    }

    private static String group(String plain) {
        int dot = plain.indexOf('.');
        String integer = dot >= 0 ? plain.substring(0, dot) : plain;
        String rest = dot >= 0 ? plain.substring(dot) : "";
        int signLength = integer.startsWith("-") ? 1 : 0;
        StringBuilder sb = new StringBuilder(integer);
        // Commas are inserted from the right so earlier indices stay valid, and the loop stops
        // before the sign. "-1234567" has length 8, so commas go in at 5 and then 2, giving
        // "-1,234,567". "123456" gets one comma at 3, and the loop ends at 0.
        for (int i = integer.length() - 3; i > signLength; i -= 3) {
            sb.insert(i, ',');
        }
        return sb.append(rest).toString();
    }
}
