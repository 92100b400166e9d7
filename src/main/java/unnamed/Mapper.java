/*
 * A single-method function type that maps one Object to another.
 */
package unnamed;

public interface Mapper {
    Object invoke(Object value);
}
