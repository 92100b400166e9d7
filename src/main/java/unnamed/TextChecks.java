package unnamed;

public final class TextChecks {
    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * True when the text is empty or only white space.
     */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The text without leading and trailing white space.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }

        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }

        return text.subSequence(start, end);
    }
}
