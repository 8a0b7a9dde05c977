/*
 * Custom view that shows a fixed-length verification code as underlined cells and takes keyboard
 * input itself. Text from the soft keyboard arrives through the InputConnection it creates, and
 * hardware keys arrive through onKeyDown. Both paths go through addDigit and deleteDigit, which
 * fill or empty cells from the left. Once the last cell fills, the listener receives a copy of the
 * code.
 */
package qsbk.app.millionaire.view.widget.codeinput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * Row of CODE_LENGTH underlined digit cells taking keyboard input itself. Filling the last cell
 * hands the code to the OnCodeReadyListener; delete clears the last filled cell.
 */
public class CodeInput extends View {
    public static final int CODE_LENGTH = 4;

    /**
     * One entry per cell, where null means empty. Filled cells are always the first mLength
     * entries.
     */
    private final Character[] mCode = new Character[CODE_LENGTH];
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mCellGap = ScreenUtils.dp2Px(16);
    /**
     * Number of filled cells, which is also the index of the next cell to fill.
     */
    private int mLength;
    /**
     * Read only when the keyboard connection is created, so a change takes effect the next time
     * the keyboard attaches.
     */
    private int mInputType = InputType.TYPE_CLASS_NUMBER;
    private OnCodeReadyListener mCodeReadyListener;

    public CodeInput(Context context) {
        this(context, null);
    }

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mTextPaint.setColor(0xff333333);
        mTextPaint.setTextSize(ScreenUtils.dp2Px(24));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setStrokeWidth(ScreenUtils.dp2Px(1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the view takes focus again and reopens the keyboard.
                initViewOptions();
            }
        });
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public void setCodeReadyListener(OnCodeReadyListener listener) {
        mCodeReadyListener = listener;
    }

    /**
     * Empties every cell without notifying the listener.
     */
    public void clear() {
        for (int i = 0; i < CODE_LENGTH; i++) {
            mCode[i] = null;
        }
        mLength = 0;
        invalidate();
    }

    /**
     * Fades the cells in.
     */
    public void startAnimation() {
        // A no-argument overload. It is separate from View.startAnimation(Animation), which it
        // calls with a 300 ms fade from transparent to opaque.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
    }

    /**
     * Takes focus and opens the soft keyboard on the cells.
     */
    public void initViewOptions() {
        // Focus comes first, because the input method shows the keyboard only for the focused
        // view.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void addDigit(char c) {
        // Input after the last cell is ignored.
        if (mLength >= CODE_LENGTH) {
            return;
        }
        mCode[mLength++] = c;
        invalidate();
        // Fires once, when the fourth digit lands. The copy keeps later deletes or a clear from
        // changing the array the listener holds. For example, typing 1, 2, 3, 4 delivers
        // ['1','2','3','4'].
        if (mLength == CODE_LENGTH && mCodeReadyListener != null) {
            mCodeReadyListener.onCodeReady(mCode.clone());
        }
    }

    private void deleteDigit() {
        // Deleting with every cell empty does nothing.
        if (mLength > 0) {
            mCode[--mLength] = null;
            invalidate();
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true tells the input method this view accepts text, so the soft keyboard can
        // attach.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The keyboard shows the action key as Done.
        outAttrs.inputType = mInputType;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Characters that are not digits are dropped, so committing "1a2" fills two cells
                // with 1 and 2.
                for (int i = 0; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        addDigit(text.charAt(i));
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Removes one cell for each character before the cursor. afterLength is ignored,
                // because the cells have nothing after the cursor.
                for (int i = 0; i < beforeLength; i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Maps a digit key code to its character. KEYCODE_7 becomes '7'.
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 48 dp plus padding. The width comes entirely from the parent's spec.
        int height = ScreenUtils.dp2Px(48) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Splits the inner width into four cells with three gaps. For example, 320 px with a 48 px
        // gap gives (320 - 144) / 4 = 44 px per cell.
        float cellWidth = (width - mCellGap * (CODE_LENGTH - 1)) / CODE_LENGTH;
        // Raised by half the stroke width so the underline is drawn fully inside the view.
        float bottom = getHeight() - getPaddingBottom() - mLinePaint.getStrokeWidth() / 2;
        // Centres the glyphs vertically between the top padding and the underline. ascent is
        // negative, so subtracting it lowers the baseline.
        float baseline = (getPaddingTop() + bottom - mTextPaint.ascent() - mTextPaint.descent()) / 2;
        for (int i = 0; i < CODE_LENGTH; i++) {
            float left = getPaddingLeft() + i * (cellWidth + mCellGap);
            // The cell awaiting the next digit is underlined in the accent colour.
            mLinePaint.setColor(i == mLength ? 0xffee503e : 0xffcccccc);
            canvas.drawLine(left, bottom, left + cellWidth, bottom, mLinePaint);
            if (mCode[i] != null) {
                canvas.drawText(String.valueOf(mCode[i]), left + cellWidth / 2, baseline, mTextPaint);
            }
        }
    }

    public interface OnCodeReadyListener {
        void onCodeReady(Character[] code);
    }
}
