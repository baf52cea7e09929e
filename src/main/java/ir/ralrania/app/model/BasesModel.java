package ir.ralrania.app.model;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An education level with its majors (Gson, RalraniaModel.bases and the "bases" list of the
 * sections reply). Its name is what spinners and list adapters show.
 */
public class BasesModel {
    public int id;
    public String name;
    private MajorModel[] majors;

    public static List<BasesModel> fromJsonArray(JSONArray array) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(array.toString(), BasesModel[].class)));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MajorModel[] getMajors() {
        return majors;
    }

    @Override
    public String toString() {
        return name;
    }
}
