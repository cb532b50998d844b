/*
 * Supplies a long value each time read is called.
 */
package protobuf;

public interface LongProvider {
    long read();
}
