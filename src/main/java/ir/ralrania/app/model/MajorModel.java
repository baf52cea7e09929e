package ir.ralrania.app.model;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A field of study (Gson, inside BasesModel.majors and the "majors" list of the sections reply).
 * Its name is what list adapters show.
 */
public class MajorModel {
    public int id;
    public String name;

    public static List<MajorModel> fromJsonArray(JSONArray array) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(array.toString(), MajorModel[].class)));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
