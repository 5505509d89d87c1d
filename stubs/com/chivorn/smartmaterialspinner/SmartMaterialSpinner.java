package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for the SmartMaterialSpinner library (com.chivorn.smartmaterialspinner): a Spinner that,
 * when clicked while its adapter is missing or empty, tells its OnEmptySpinnerClickListener instead
 * of opening an empty list. T is the item type the callers name; the items come from the adapter.
 */
public class SmartMaterialSpinner<T> extends Spinner {

    /**
     * Told when the spinner is clicked while it has no items.
     */
    public interface OnEmptySpinnerClickListener {
        void onEmptySpinnerClicked();
    }

    public OnEmptySpinnerClickListener onEmptySpinnerClickListener;

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmptySpinnerClickListener(OnEmptySpinnerClickListener listener) {
        onEmptySpinnerClickListener = listener;
    }

    /**
     * True while there is no adapter or the adapter has no items.
     */
    public boolean hasNoItems() {
        SpinnerAdapter adapter = getAdapter();
        return adapter == null || adapter.getCount() == 0;
    }

    @Override
    public boolean performClick() {
        if (hasNoItems()) {
            // Nothing to choose from: the listener is told and no list opens.
            if (onEmptySpinnerClickListener != null) {
                onEmptySpinnerClickListener.onEmptySpinnerClicked();
            }
            return true;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hasNoItems()) {
            // The drop-down's drag-to-open gesture would open the list without a click, so an
            // empty spinner takes the touch itself and clicks on release.
            if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
