package unnamed;

public final class Lists {
    /**
     * Joins the items: prefix, each item (through transform when there is one) with the separator
     * between, then postfix. A null argument, or one whose bit is set in mask (1 separator, 2
     * prefix, 4 postfix, 32 transform), takes its default: ", ", "", "" and none.
     */
    public static String join(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Mapper transform, int mask) {
        if (separator == null || (mask & 1) != 0) {
            separator = ", ";
        }

        if (prefix == null || (mask & 2) != 0) {
            prefix = "";
        }

        if (postfix == null || (mask & 4) != 0) {
            postfix = "";
        }

        if ((mask & 32) != 0) {
            transform = null;
        }

        StringBuilder out = new StringBuilder(prefix);
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                out.append(separator);
            }

            first = false;
            out.append(transform == null ? item : transform.invoke(item));
        }

        return out.append(postfix).toString();
    }
}
