package unnamed;

/**
 * What a suspended Coordinator step keeps as its owner.
 */
public interface StateHolder {
}
