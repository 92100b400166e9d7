package unnamed;

import java.util.Collection;

public final class Iterables {
    /**
     * The size of a collection, else 10 as a first guess.
     */
    public static int collectionSize(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
