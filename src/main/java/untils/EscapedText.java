package untils;

import org.apache.commons.text.StringEscapeUtils;

/** Texts that travel Java-escaped: typed messages, comments and bet messages. */
public class EscapedText {
    /** The text unescaped; a text with an invalid escape is returned as it is. */
    public static String unescapeOrRaw(String text) {
        try {
            return StringEscapeUtils.unescapeJava(text);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
