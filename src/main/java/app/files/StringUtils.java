/*
 * Static string helpers: a null-or-empty test and a join that converts each element with
 * String.valueOf, so null elements appear as "null".
 */
package app.files;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String join(Object[] array, String separator) {
        if (array.length == 0) return "";
        if (array.length == 1) return String.valueOf(array[0]);

        // Pre-sizes the builder: for {"a", "bc"} with ", " this is 2 + 1 + 3 = 6, one more than
        // the result length of 5.
        int calcSize = (array.length-1)*separator.length() + 1;

        String itemTable[] = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            itemTable[i] = String.valueOf(array[i]);
            calcSize += itemTable[i].length();
        }

        StringBuilder sb = new StringBuilder(calcSize);
        sb.append(itemTable[0]);
        for (int i = 1; i < array.length; i++) {
            sb.append(separator);
            sb.append(itemTable[i]);
        }

        return sb.toString();
    }
}
