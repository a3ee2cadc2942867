/* Stands in for Guava's Function (Guava is not in the build), which SwitchCallback implements as Transforms.Mapper. */
package functional;

public interface Transforms {
    interface Mapper {
        Object apply(Object input);
    }
}
