package ir.ralrania.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.alirezaafkar.toolbar.Toolbar;

import ir.ralrania.app.R;

public class WorkUsActivity_ViewBinding implements Unbinder {
    private WorkUsActivity target;
    private View button;

    /**
     * The toolbar is found under R.id._toolbar, not R.id.toolbar. The button view is kept in a
     * field, and every click calls _btn_work_usClicked on the target.
     */
    public WorkUsActivity_ViewBinding(final WorkUsActivity target, View source) {
        this.target = target;
        target.toolbar = b_2.b(source, R.id._toolbar, "field 'toolbar'", Toolbar.class);
        button = b_2.a(source, R.id._btn_work_us, "method '_btn_work_usClicked'");
        button.setOnClickListener(new a_2() {
            @Override
            public void a(View v) {
                target._btn_work_usClicked();
            }
        });
    }


}
