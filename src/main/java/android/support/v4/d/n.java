/*
 * A map from int keys to objects, kept in two parallel arrays (keys in c_3, values in d) with e
 * counting the used slots. Lookups go through c.a, whose negative result the code reads as the
 * bitwise complement of an insertion index. Removal only overwrites the value with the marker a
 * and sets b. Compaction by d() is put off until a size or index query, or a put that would
 * otherwise grow the arrays. Index-based reads are only valid after that compaction.
 */
package android.support.v4.d;

public class n implements Cloneable {
    // Marks removed entries until the arrays are compacted
    private static final Object a = new Object();
    /**
     * True while some slot below e holds the removal marker, meaning indexes are not yet dense.
     */
    private boolean b = false;
    private int[] c_3;
    private int e;
    private Object[] d;

    @Override
    public Object clone() {
        return a();
    }

    public n() {
        this(10);
    }

    /**
     * With zero it shares the empty arrays from c. Otherwise the capacity is whatever c.a(n)
     * returns for the request.
     */
    public n(int n) {
        if (n == 0) {
            this.c_3 = c.a;
            this.d = c.c;
        } else {
            n = c.a(n);
            this.c_3 = new int[n];
            this.d = new Object[n];
        }
        this.e = 0;
    }

    /**
     * Array clone copies element references only, so the clone can add and remove on its own while
     * sharing the value objects. The class implements Cloneable, so the catch is not expected to
     * run.
     */
    public n a() {
        n clone = null;
        try {
            clone = (n) super.clone();
            clone.c_3 = this.c_3.clone();
            clone.d = this.d.clone();
        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

    public Object a(int key) {
        return a(key, null);
    }

    public Object a(int key, Object valueIfKeyNotFound) {
        int i = c.a(this.c_3, this.e, key);
        // A removed slot still holds its key, so the marker check is what makes it read as absent.
        return (i < 0 || this.d[i] == a) ? valueIfKeyNotFound : this.d[i];
    }

    /**
     * Leaves the key and slot in place and only marks the value. Removing a missing or already
     * removed key changes nothing.
     */
    public void b(int key) {
        int i = c.a(this.c_3, this.e, key);
        if (i >= 0 && this.d[i] != a) {
            this.d[i] = a;
            this.b = true;
        }
    }

    public void c(int key) {
        b(key);
    }

    // Compacts the arrays by dropping removed entries
    private void d() {
        // j is the write index. Live entries slide down over marked ones, e.g. values [x, a, y]
        // with e=3 become [x, y] with e=2. The vacated slot is nulled so it drops its reference.
        int j = 0;
        int n = this.e;
        int[] keysArray = this.c_3;
        Object[] valuesArray = this.d;
        int i = 0;
        while (i < n) {
            Object val = valuesArray[i];
            if (val != a) {
                if (i != j) {
                    keysArray[j] = keysArray[i];
                    valuesArray[j] = val;
                    valuesArray[i] = null;
                }
                j++;
            }
            i++;
        }
        this.b = false;
        this.e = j;
    }

    public void b(int key, Object value) {
        int i = c.a(this.c_3, this.e, key);
        if (i >= 0) {
            this.d[i] = value;
            return;
        }
        // The lookup missed, so i becomes the position the key would occupy.
        i = ~i;
        // If that position holds a removed entry, it is reused in place with no shifting, since
        // the new key belongs exactly there.
        if (i < this.e && this.d[i] == a) {
            this.c_3[i] = key;
            this.d[i] = value;
            return;
        }
        // When full but holding removed entries, compaction is tried before growing. The lookup is
        // repeated because compaction moves indexes.
        if (this.b && this.e >= this.c_3.length) {
            d();
            i = ~c.a(this.c_3, this.e, key);
        }
        if (this.e >= this.c_3.length) {
            // The new capacity comes from c.a for one more entry than the current count.
            int n = c.a(this.e + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
            System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
            this.c_3 = nkeys;
            this.d = nvalues;
        }
        // Shifts the tail right by one to open slot i, e.g. e=4 and i=1 moves slots 1..3 to 2..4.
        if (this.e - i != 0) {
            System.arraycopy(this.c_3, i, this.c_3, i + 1, this.e - i);
            System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
        }
        this.c_3[i] = key;
        this.d[i] = value;
        this.e++;
    }

    /**
     * Compacts first, so the count excludes removed entries.
     */
    public int b() {
        if (this.b) {
            d();
        }
        return this.e;
    }

    /**
     * index must lie in 0 to b()-1. Compaction runs first so positions match that count.
     */
    public int d(int index) {
        if (this.b) {
            d();
        }
        return this.c_3[index];
    }

    public Object e(int index) {
        if (this.b) {
            d();
        }
        return this.d[index];
    }

    /**
     * Values are nulled so they can be collected. Keys and capacity are left as they are, and e=0
     * hides them.
     */
    public void c() {
        int i = this.e;
        Object[] values = this.d;
        for (int j = 0; j < i; j++) {
            values[j] = null;
        }
        this.e = 0;
        this.b = false;
    }

    @Override
    public String toString() {
        // Calling b() compacts here, so the loop's use of e and index reads stays consistent.
        if (b() <= 0) {
            return "{}";
        }
        // Starts with room for about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(this.e * 28);
        buffer.append('{');
        for (int i = 0; i < this.e; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(d(i));
            buffer.append('=');
            Object value = e(i);
            // A map holding itself as a value prints a label instead of recursing.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
