/*
 * Connects NewsFragment's five view fields to views under a layout root and clears them again in
 * unbind; no click listeners are attached. Each lookup throws if its id is missing or the view has
 * another type.
 */
package ir.ralrania.app.fragments;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.ralrania.app.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target._rc_list = Utils.findRequiredViewAsType(source, R.id._rc_list, "field '_rc_list'", RecyclerView.class);
    target._li_progress = Utils.findRequiredViewAsType(source, R.id._li_progress, "field '_li_progress'", FrameLayout.class);
    target._tv_news = Utils.findRequiredViewAsType(source, R.id._tv_news, "field '_tv_news'", TextView.class);
    target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    target._sv_search = Utils.findRequiredViewAsType(source, R.id._sv_search, "field '_sv_search'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // target doubles as the bound flag: when it is null, unbind has already run, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._rc_list = null;
    target._li_progress = null;
    target._tv_news = null;
    target._tv_title = null;
    target._sv_search = null;
  }
}
