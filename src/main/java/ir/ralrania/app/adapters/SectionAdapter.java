package ir.ralrania.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.ralrania.app.model.SectionModel;

/**
 * Spinner adapter over the sections of a tab; each row shows the section title
 * (SectionModel.toString).
 */
public class SectionAdapter extends ArrayAdapter<SectionModel> {
    public SectionAdapter(Context context, SectionModel[] sections) {
        super(context, android.R.layout.simple_spinner_item, sections);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
