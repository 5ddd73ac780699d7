/*
 * Picks the Korean or English string from the plugin's language setting, which is read again on
 * each call.
 */
package kr.evdevel.realhardcores2.lang;

import org.bukkit.plugin.java.JavaPlugin;

public final class LanguageUtil {

    private LanguageUtil() {
    }

    /**
     * Only "english", in any case, selects English.
     */
    public static boolean isEnglish(JavaPlugin plugin) {
        return "english".equalsIgnoreCase(plugin.getConfig().getString("language", "korean"));
    }

    public static String text(JavaPlugin plugin, String korean, String english) {
        return isEnglish(plugin) ? english : korean;
    }
}
