/*
 * Static getters that each return one fixed "c#"-prefixed color key string. Nothing is computed;
 * callers use the returned key as is.
 */
package unnamed;

public class ElementColorKeys {

    public static String getWhiteKey() {
        return "c#white";
    }

    public static String getYellowKey() {
        return "c#yellow";
    }

    public static String getGreenKey() {
        return "c#green";
    }

    public static String getGoldKey() {
        return "c#kim";
    }

    public static String getWoodKey() {
        return "c#moc";
    }

    public static String getWaterKey() {
        return "c#thuy";
    }

    public static String getFireKey() {
        return "c#hoa";
    }

    public static String getEarthKey() {
        return "c#tho";
    }
}
