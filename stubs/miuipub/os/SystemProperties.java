/*
 * Stand-in for the MIUI SDK's system properties, which no registry serves: it reads the
 * platform's system properties.
 */
package miuipub.os;

public class SystemProperties {

    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }
}
