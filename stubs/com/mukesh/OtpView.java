package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the OtpView library (com.mukesh.OtpView): an EditText for a one-time code of
 * ITEM_COUNT digits, drawn as one box per digit with the item background behind each box. Once the
 * code is fully typed the OnOtpCompletionListener is told the code.
 */
public class OtpView extends EditText {

    /**
     * Number of items (digits) of the code.
     */
    public static final int ITEM_COUNT = 4;

    /**
     * Space between two item boxes, in dp.
     */
    public static final int ITEM_SPACING_DP = 8;

    public Drawable itemBackground;
    public OnOtpCompletionListener completionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The item count and the spacing between items are fixed here; the OtpView library takes
        // them from the itemCount and itemSpacing attributes of the layout.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each time the last item gets filled, the whole code is handed on.
                if (s.length() == ITEM_COUNT && completionListener != null) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    /**
     * Sets the drawable drawn behind each item; the item to be typed next is drawn in the focused
     * state, the others in the plain state.
     */
    public void setItemBackground(Drawable background) {
        itemBackground = background;
        // The items carry the background, so the field itself has none.
        setBackground(null);
        invalidate();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Digits are typed and erased at the end only.
        CharSequence text = getText();
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int spacing = Math.round(ITEM_SPACING_DP * getResources().getDisplayMetrics().density);
        int itemWidth = Math.max(0, (width - spacing * (ITEM_COUNT - 1)) / ITEM_COUNT);

        CharSequence text = getText();
        int length = text == null ? 0 : text.length();

        Paint paint = getPaint();
        Paint.Align align = paint.getTextAlign();
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = top + height / 2f - (paint.descent() + paint.ascent()) / 2f;

        for (int i = 0; i < ITEM_COUNT; i++) {
            int itemLeft = left + i * (itemWidth + spacing);
            if (itemBackground != null) {
                boolean current = isFocused() && i == Math.min(length, ITEM_COUNT - 1);
                itemBackground.setState(current
                        ? new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_selected}
                        : new int[]{android.R.attr.state_enabled});
                itemBackground.setBounds(itemLeft, top, itemLeft + itemWidth, top + height);
                itemBackground.draw(canvas);
            }
            if (i < length) {
                canvas.drawText(text, i, i + 1, itemLeft + itemWidth / 2f, baseline, paint);
            }
        }
        // The paint is the text view's own: its alignment is given back for its layout.
        paint.setTextAlign(align);
    }
}
