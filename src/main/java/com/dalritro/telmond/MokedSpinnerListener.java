/*
 * Passes spinner selections to the activity that owns the spinner: the selected item's key is
 * stored as the current subject id, and the sub-subject list is then reloaded.
 */
package com.dalritro.telmond;

import android.view.View;
import android.widget.AdapterView;

public final class MokedSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final MokedActivity activity;

    public MokedSpinnerListener(final MokedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // On selecting a spinner item.
        final MokedActivity.SubjectItem item = (MokedActivity.SubjectItem) parent.getItemAtPosition(pos);
        // The item at pos must be a SubjectItem, or the cast above throws.
        activity.subjectId = item.key.toString();
        activity.loadSubSubjects();
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }
}
