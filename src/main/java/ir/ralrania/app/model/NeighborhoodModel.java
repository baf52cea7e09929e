package ir.ralrania.app.model;

/**
 * A neighbourhood of a city (Gson, inside CityModel.neighborhoods).
 */
public class NeighborhoodModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
