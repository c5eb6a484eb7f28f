/*
 * Stand-in for the host platform: localized texts. The stand-in has no translations and returns
 * the default text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
