package ir.ralrania.app.model;

/**
 * A city with its neighbourhoods (Gson, RalraniaModel.cities). Its name is what the city spinner
 * shows.
 */
public class CityModel {
    private int id;
    private String name;
    private NeighborhoodModel[] neighborhoods;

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

    public NeighborhoodModel[] getNeighborhoods() {
        return neighborhoods;
    }

    @Override
    public String toString() {
        return name;
    }
}
