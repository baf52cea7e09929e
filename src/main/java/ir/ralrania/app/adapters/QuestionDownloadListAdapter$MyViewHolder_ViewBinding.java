/*
 * Looks up the download button, title, picture and year views of a
 * QuestionDownloadListAdapter.MyViewHolder inside its row and sets them on the holder, and unbind
 * nulls all four again.
 */
package ir.ralrania.app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.processbutton.iml.SubmitProcessButton;

import ir.ralrania.app.R;

// Generated code from Butter Knife. Do not modify!
public class QuestionDownloadListAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private QuestionDownloadListAdapter.MyViewHolder target;

  public QuestionDownloadListAdapter$MyViewHolder_ViewBinding(QuestionDownloadListAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target._btn_download = Utils.findRequiredViewAsType(source, R.id._btn_download, "field '_btn_download'", SubmitProcessButton.class);
    target._tv_title = Utils.findRequiredViewAsType(source, R.id._tv_title, "field '_tv_title'", TextView.class);
    // This is the only optional lookup here, so a row layout without _img_pic leaves the field
    // null instead of failing, and any code that uses the field has to allow for that.
    target._img_pic = Utils.findOptionalViewAsType(source, R.id._img_pic, "field '_img_pic'", ImageView.class);
    target._tv_year = Utils.findRequiredViewAsType(source, R.id._tv_year, "field '_tv_year'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionDownloadListAdapter.MyViewHolder target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._btn_download = null;
    target._tv_title = null;
    target._img_pic = null;
    target._tv_year = null;
  }
}
