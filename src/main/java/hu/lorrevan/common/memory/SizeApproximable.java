package hu.lorrevan.common.memory;

/**
 * Interface for shallowSize approximation.
 */
public interface SizeApproximable {
    /**
     * @return the approximate shallowSize in bytes
     */
    public long getSizeInBytes();
}
