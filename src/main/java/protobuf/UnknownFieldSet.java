/*
 * Holds fields a message did not recognise, as parallel arrays of wire tags and values in arrival
 * order. storeField appends entries while the set is mutable, and ensureCapacity grows the arrays.
 * getSerializedSize sums the encoded length of each entry and caches it. writeTo emits the entries
 * in order and recurses into nested groups, and equals and hashCode compare count, tags and values
 * position by position.
 */
package protobuf;

import com.google.android.gms.internal.measurement.zzlk;
import com.google.android.gms.internal.measurement.zzll;

import java.util.Arrays;
import java.util.logging.Logger;

public final class UnknownFieldSet {
    /**
     * Shared empty set; it is immutable, so storeField on it throws UnsupportedOperationException.
     */
    public static final UnknownFieldSet DEFAULT_INSTANCE = new UnknownFieldSet(0, new int[0], new Object[0], false);
    public int count;
    /**
     * -1 means not yet computed; after the first getSerializedSize call the stored total is
     * returned as is.
     */
    public int memoizedSize = -1;
    public boolean mutable;
    /**
     * Each tag holds the field number above the low three bits and the wire type in them; e.g. tag
     * 26 is field 3, wire type 2.
     */
    public int[] tags;
    /**
     * Each entry holds a Long for wire types 0 and 1, a ByteString for 2, a nested UnknownFieldSet
     * for 3 and an Integer for 5, matching tags at the same index.
     */
    public Object[] values;

    /**
     * Starts empty and mutable with room for 8 entries, like newInstance.
     */
    public UnknownFieldSet() {
        this(0, new int[8], new Object[8], true);
    }

    public final int getSerializedSize() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < this.count; i3++) {
            int i4 = this.tags[i3];
            int i5 = i4 >>> 3;
            int i6 = i4 & 7;
            if (i6 == 0) {
                i2 += CodedOutputStream.computeUInt32Size((i5 << 3) | 0) + CodedOutputStream.computeInt64Size(((Long) this.values[i3]).longValue());
            } else if (i6 != 1) {
                if (i6 == 2) {
                    ByteString byteString = (ByteString) this.values[i3];
                    Logger logger = CodedOutputStream.LOGGER;
                    int size = byteString.size();
                    // Length-delimited: tag, varint length, then the bytes; e.g. 200 bytes under
                    // field 3 take 1 + 2 + 200 = 203.
                    int lengthAndBytes = CodedOutputStream.computeUInt32Size(size) + size;
                    i2 += CodedOutputStream.computeUInt32Size(i5 << 3) + lengthAndBytes;
                } else if (i6 == 3) {
                    Logger logger = CodedOutputStream.LOGGER;
                    int computeTagSize = CodedOutputStream.computeUInt32Size(i5 << 3);
                    // A group counts a start tag, its nested contents and an end tag of equal
                    // size, so the tag size is added twice.
                    i2 += ((UnknownFieldSet) this.values[i3]).getSerializedSize() + computeTagSize + computeTagSize;
                } else if (i6 == 5) {
                    ((Integer) this.values[i3]).intValue();
                    // Fixed32 values take 4 bytes after the tag, whatever the value.
                    i2 += CodedOutputStream.computeUInt32Size(i5 << 3) + 4;
                } else {
                    int ignored = zzll.a;
                    // Wire types 4, 6 and 7 reach this branch and fail with IllegalStateException.
                    throw new IllegalStateException(new zzlk());
                }
            } else {
                ((Long) this.values[i3]).longValue();
                // Fixed64 values take 8 bytes after the tag, whatever the value.
                i2 += CodedOutputStream.computeUInt32Size(i5 << 3) + 8;
            }
        }
        this.memoizedSize = i2;
        return i2;
    }

    /**
     * The value's class must match the wire type in tag i, because size and write both cast by it.
     */
    public final void storeField(int i, Object obj) {
        if (this.mutable) {
            ensureCapacity(this.count + 1);
            int[] iArr = this.tags;
            int i2 = this.count;
            iArr[i2] = i;
            this.values[i2] = obj;
            this.count = i2 + 1;
            return;
        }
        throw new UnsupportedOperationException();
    }

    public final void writeTo(MessageWriter messageWriter) {
        if (this.count != 0) {
            for (int i = 0; i < this.count; i++) {
                int tag = this.tags[i];
                Object value = this.values[i];
                int wireType = tag & 7;
                int fieldNumber = tag >>> 3;
                if (wireType == 0) {
                    messageWriter.writeInt64(fieldNumber, (Long) value);
                } else if (wireType == 1) {
                    messageWriter.writeFixed64(fieldNumber, (Long) value);
                } else if (wireType == 2) {
                    messageWriter.writeBytes(fieldNumber, (ByteString) value);
                } else if (wireType == 3) {
                    // A group is written as a start tag with wire type 3, its nested entries, then
                    // an end tag with wire type 4.
                    messageWriter.output.writeTag(fieldNumber, 3);
                    ((UnknownFieldSet) value).writeTo(messageWriter);
                    messageWriter.output.writeTag(fieldNumber, 4);
                } else if (wireType == 5) {
                    messageWriter.writeFixed32(fieldNumber, (Integer) value);
                } else {
                    int ignored = zzll.a;
                    // Wire types that are not handled fail here with a RuntimeException.
                    throw new RuntimeException(new zzlk());
                }
            }
        }
    }

    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }

    /**
     * Grows both arrays to the larger of the size needed and 1.5 times count, never below 8; e.g.
     * count 10 needing 11 grows to 15.
     */
    public final void ensureCapacity(int i) {
        int[] iArr = this.tags;
        if (i > iArr.length) {
            int i2 = this.count;
            int i3 = i2 + (i2 / 2);
            if (i3 >= i) {
                i = i3;
            }
            if (i < 8) {
                i = 8;
            }
            this.tags = Arrays.copyOf(iArr, i);
            this.values = Arrays.copyOf(this.values, i);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof UnknownFieldSet)) {
            return false;
        }
        UnknownFieldSet unknownFieldSet = (UnknownFieldSet) obj;
        int i = this.count;
        if (i != unknownFieldSet.count) {
            return false;
        }
        int[] iArr = this.tags;
        int[] iArr2 = unknownFieldSet.tags;
        int i3 = 0;
        while (true) {
            // All tags are checked before any value, and values use equals; the same fields in
            // another order compare unequal.
            if (i3 >= i) {
                for (int i4 = 0; i4 < this.count; i4++) {
                    if (!this.values[i4].equals(unknownFieldSet.values[i4])) {
                        return false;
                    }
                }
                return true;
            } else if (iArr[i3] != iArr2[i3]) {
                return false;
            } else {
                i3++;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines count, a 31-based hash of the tags and one of the values, the same data that
        // equals compares.
        int i = this.count + 527;
        int i2 = 17;
        for (int i3 = 0; i3 < this.count; i3++) {
            i2 = (i2 * 31) + this.tags[i3];
        }
        int i4 = (i * 31) + i2;
        int i5 = 17;
        for (int i6 = 0; i6 < this.count; i6++) {
            i5 = (i5 * 31) + this.values[i6].hashCode();
        }
        return (i4 * 31) + i5;
    }

    /**
     * Keeps the given arrays without copying them, so count must not exceed their length.
     */
    public UnknownFieldSet(int i, int[] iArr, Object[] objArr, boolean z) {
        this.count = i;
        this.tags = iArr;
        this.values = objArr;
        this.mutable = z;
    }
}
