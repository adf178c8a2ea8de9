// Stand-in for the host platform: its resource manager, without translations.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the given text; the host would look the key up in the project's resources. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
