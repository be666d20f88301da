package unnamed;

/**
 * A short list of cities with their position in degrees (latitude north, longitude east).
 */
public class CityDatabase {

    // Pairs of entries: the city name, then "latitude longitude"
    private static final String[] CITIES = {
        "Berlin", "52.52 13.40",
        "Copenhagen", "55.68 12.57",
        "Gothenburg", "57.71 11.97",
        "Helsinki", "60.17 24.94",
        "Kiruna", "67.86 20.23",
        "Malmo", "55.61 13.00",
        "Oslo", "59.91 10.75",
        "Stockholm", "59.33 18.07",
        "Umea", "63.83 20.26",
        "Uppsala", "59.86 17.64",
    };

    public String[] getCities() {
        return CITIES.clone();
    }

    public String getLatitude(String city) {
        return position(city, 0);
    }

    public String getLongitude(String city) {
        return position(city, 1);
    }

    private String position(String city, int index) {
        for (int i = 0; i < CITIES.length; i = i + 2) {
            if (CITIES[i].equals(city)) {
                return CITIES[i + 1].split(" ")[index];
            }
        }
        return "";
    }
}
