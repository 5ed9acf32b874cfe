package com.norsavo.phoenixduels.lib.common.utils.configuration;

/**
 * Splits the one-line form of an object ({@link ConfigurationUtilities#GENERIC_SERIALIZATION})
 * into tokens at a delimiter; a delimiter inside braces belongs to the nested token.
 */
public class ConfigurationTokenizer {
    private final String text;
    private final String delimiter;
    private int position;

    public ConfigurationTokenizer(String text, String delimiter) {
        this.text = text == null ? "" : text;
        this.delimiter = delimiter;
    }

    public boolean hasMoreTokens() {
        // After a trailing delimiter this is false, so "a;" yields "a" and no empty last token.
        return position < text.length();
    }

    /**
     * The next token as written, braces included; an empty string when none is left.
     */
    public String nextToken() {
        int depth = 0;
        int start = position;
        while (position < text.length()) {
            char c = text.charAt(position);
            // Braces are counted, so "a;{b;c};d" splits into "a", "{b;c}" and "d".
            if (c == '{') depth++;
            else if (c == '}') depth--;
            else if (depth == 0 && text.startsWith(delimiter, position)) {
                String token = text.substring(start, position);
                // The whole delimiter is skipped, whatever its length.
                position += delimiter.length();
                return token;
            }
            position++;
        }
        // The rest is the last token. At the end of the text this is "".
        return text.substring(start);
    }

    /**
     * The next token with its enclosing braces removed, i.e. the inner text of a nested object.
     */
    public String nextTokenAsObject() {
        String token = nextToken().trim();
        // Only a token both starting and ending with a brace is unwrapped. Anything else comes
        // back trimmed.
        if (token.length() >= 2 && token.charAt(0) == '{' && token.charAt(token.length() - 1) == '}') {
            return token.substring(1, token.length() - 1);
        }
        return token;
    }
}
