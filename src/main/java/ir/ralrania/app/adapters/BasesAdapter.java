package ir.ralrania.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.ralrania.app.model.BasesModel;

/**
 * Spinner adapter over education levels; each row shows the level's name (BasesModel.toString).
 */
public class BasesAdapter extends ArrayAdapter<BasesModel> {
    public BasesAdapter(Context context, int resource, BasesModel[] bases) {
        super(context, resource, bases);
    }
}
