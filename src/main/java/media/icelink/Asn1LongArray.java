/*
 * Holds object identifier arcs as longs. fromBytes decodes content bytes into arcs, and getContent
 * encodes them again. measure reports universal, primitive, definite-length tag 6. getValues and
 * getValue return the same array, and each of the three comparison helpers compares by element
 * values.
 */
package media.icelink;

/**
 * An ASN.1 OBJECT IDENTIFIER (universal tag 6): the arcs as longs. The first two arcs share the
 * first encoded number (40 * first + second); every number is written in base 128.
 */
class Asn1LongArray extends Asn1Element {

    private long[] values;

    public Asn1LongArray(long[] values) {
        this.values = values;
    }

    public long[] getValues() {
        return values;
    }

    public long[] getValue() {
        return values;
    }

    public static Asn1LongArray fromBytes(byte[] data) {
        java.util.ArrayList<Long> arcs = new java.util.ArrayList<Long>();
        int i = 0;
        while (i < ArrayLengths.byteArrayLength(data)) {
            // A count of 0 is treated as a decode failure, and the whole result is null.
            int count = Asn1Element.countBase128Bytes(data, i);
            if (count == 0) {
                return null;
            }
            long number = Asn1Element.decodeLong(data, i, count);
            if (arcs.isEmpty()) {
                // The first number packs two arcs. Below 80 it splits as number / 40 with the
                // remainder, so 42 gives 1 and 2. From 80 up the first arc is 2 and the rest goes
                // to the second, so 100 gives 2 and 20.
                long first = number < 80 ? number / 40 : 2;
                arcs.add(first);
                arcs.add(number - first * 40);
            } else {
                arcs.add(number);
            }
            i += count;
        }
        long[] values = new long[arcs.size()];
        for (int j = 0; j < values.length; j++) {
            values[j] = arcs.get(j);
        }
        return new Asn1LongArray(values);
    }

    public static boolean sequenceEquals(long[] a, long[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean areEqual(long[] a, long[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean arraysEqual(long[] a, long[] b) {
        return java.util.Arrays.equals(a, b);
    }

    @Override
    public byte[] getContent() {
        ByteBuilder content = new ByteBuilder();
        // With fewer than two arcs there is nothing to pack into the first number, so the content
        // is empty. For example, {1, 2, 840} encodes 42 and then 840.
        if (ArrayLengths.longArrayLength(values) >= 2) {
            content.append(Asn1Element.encodeBase128Long(values[0] * 40 + values[1]));
            for (int i = 2; i < values.length; i++) {
                content.append(Asn1Element.encodeBase128Long(values[i]));
            }
        }
        return content.toBytes();
    }

    @Override
    public void measure(IntWriter tag, IntWriter tagClass, BoolWriter constructed, BoolWriter indefiniteLength) {
        tag.setValue(6);
        tagClass.setValue(0);
        constructed.setValue(false);
        indefiniteLength.setValue(false);
    }
}
