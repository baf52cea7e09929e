package ir.ralrania.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import ir.ralrania.app.model.CityModel;

/**
 * Spinner adapter over cities; each row shows the city's name (CityModel.toString).
 */
public class CityAdapter extends ArrayAdapter<CityModel> {
    public CityAdapter(Context context, int resource, CityModel[] cities) {
        super(context, resource, cities);
    }
}
