/*
 * Wires WorkUsActivity's toolbar field and a click handler on the _btn_work_us view to a given
 * root; unbind clears the field and detaches the handler.
 */
package ir.ralrania.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class WorkUsActivity_ViewBinding implements Unbinder {
    private WorkUsActivity target;
    private View button;

    public WorkUsActivity_ViewBinding(final WorkUsActivity target, View source) {
        this.target = target;
        // The toolbar is looked up under R.id._toolbar, not under R.id.toolbar as in
        // WebViewActivity.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
        button = Utils.findRequiredView(source, R.id._btn_work_us, "method '_btn_work_usClicked'");
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so a quick double tap does not run _btn_work_usClicked twice.
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target._btn_work_usClicked();
            }
        });
    }

    @Override
    public void unbind() {
        WorkUsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        // Removing the listener stops the button from keeping a reference to target after unbind.
        button.setOnClickListener(null);
        button = null;
    }
}
