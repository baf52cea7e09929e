/*
 * Holds the single app-wide flavor constant, picked from five enum values.
 */
package ir.ralrania.app;

public class AppConfig {

    public static final Flavor flavor = Flavor.BazaarFlavor;

    public enum Flavor {
        BazaarFlavor, GoogleFlavor, DirectLinkFlavor, MyketFlavor, IranAppsFlavor
    }
}
