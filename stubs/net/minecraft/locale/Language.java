// Stand-in for Minecraft's Language: translation keys to text, read from the en_us.json files on
// the class path (assets/<namespace>/lang/en_us.json), with the game's own GUI words.
package net.minecraft.locale;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /**
     * The GUI words are set by hand here, and every en_us.json on the class path for either
     * namespace is read directly, while the game loads its language files through its resource
     * packs.
     */
    private Language() {
        entries.put("gui.done", "Done");
        entries.put("gui.cancel", "Cancel");
        entries.put("gui.back", "Back");
        entries.put("options.on", "ON");
        entries.put("options.off", "OFF");
        for (String ns : new String[]{"minecraft", "livingwind"}) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (m.find()) entries.put(unescape(m.group(1)), unescape(m.group(2)));
                    }
                }
            } catch (java.io.IOException ignored) {
                // A missing language file leaves the keys untranslated, as the game does.
            }
        }
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public boolean has(String key) { return entries.containsKey(key); }

    public String get(String key) { return entries.getOrDefault(key, key); }
}
