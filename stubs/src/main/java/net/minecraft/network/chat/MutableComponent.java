// Stand-in for the host (Minecraft): literal or translatable text with a style and siblings;
// translation keys resolve from the mod's en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /**
     * Only the mod's en_us.json is read from the class path; Minecraft uses the client's loaded
     * language.
     */
    private static final Map<String, String> LANG = loadLang();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;      // the literal text, or the translation key
    private final Object[] args;    // null for a literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Every format is stored as the colour here. Minecraft sets the bold, italic and other flags
     * for formatting codes that are not colours.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return withStyle(style.withColor(format));
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : format(LANG.getOrDefault(text, text)));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String format(String pattern) {
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value = m.group();
            if (m.group(2).equals("%")) value = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i >= 0 && i < args.length)
                    value = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    private static Map<String, String> loadLang() {
        try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/enchantrework/lang/en_us.json")) {
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
