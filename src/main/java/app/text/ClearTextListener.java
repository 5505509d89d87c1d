package app.text;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import search.SearchHost;

/**
 * <p>Use to clear the text in the {@link EditText}.</p>
 */
public final class ClearTextListener implements View.OnClickListener {
    /**
     * The {@link SearchHost} whose text is cleared.
     */
    public final Object target;

    /**
     * @param target to store for later use.
     */
    public ClearTextListener(final Object target) {
        super();
        this.target = target;
    }

    @Override
    public void onClick(
            final View view
    ) {
        // target must be a SearchHost; any other object makes this cast throw ClassCastException.
        final SearchHost searchHost = (SearchHost) target;
        final EditText editText = searchHost.editText;
        if (null != editText) {
            final Editable editable = editText.getText();
            if (null != editable) {
                editable.clear();
            }
            // refresh runs whenever editText is set, even when getText returned null.
            searchHost.refresh();
        }
    }
}
