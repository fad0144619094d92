/*
 * Returns the first index at which an int array holds the given value, or -1 if it never does.
 */
package fi.pridavia.androidhelpers;

public class IntArrayUtils {
    public static int indexOf(int[] list, int item) {
        int r = -1;

        for (int i = 0; i < list.length; ++i)
            if (list[i] == item) {
                r = i;
                break;
            }

        return r;
    }
}
