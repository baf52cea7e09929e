/*
 * Binds SplashActivity's _img_loading_splash field to its view with a required lookup; unbind
 * drops the activity reference and throws if called a second time.
 */
package ir.ralrania.app.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target._img_loading_splash = Utils.findRequiredView(source, R.id._img_loading_splash, "field '_img_loading_splash'");
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


    }
}
