// Stand-in for the maker's lego utils library (not served by any registry): reports this library's version.
package qunar.lego.utils;

public class Goblin {

    public static String version() {
        return "1.0";
    }
}
