package unnamed;

public final class Maps {
    /**
     * A hash map capacity that holds this many entries at the default load factor of 0.75
     * without a rehash.
     */
    public static int capacity(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }

        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE;
    }
}
