/*
 * Click listener that empties the text of the field it holds whenever its button is clicked.
 */
package base;

import android.view.View;
import android.widget.TextView;

/**
 * Click on a field's button. Kind 1 clears the field.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final TextView field;
    public final int kind;

    public ViewClickListener(TextView field, int kind) {
        this.field = field;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        field.setText("");
    }
}
