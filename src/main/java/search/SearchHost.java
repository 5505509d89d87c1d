package search;

import android.widget.EditText;
import android.widget.Filterable;

/**
 * The search field of a list screen and the list it narrows.
 */
public final class SearchHost {
    public final EditText editText;
    public final Filterable list;

    public SearchHost(EditText editText, Filterable list) {
        this.editText = editText;
        this.list = list;
    }

    /**
     * Runs the search again over the list with the text now in the field.
     */
    public void refresh() {
        // Filtering runs in the background, so the list changes some time after this returns.
        list.getFilter().filter(editText.getText());
    }
}
