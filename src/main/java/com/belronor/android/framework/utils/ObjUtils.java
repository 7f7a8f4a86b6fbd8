package com.belronor.android.framework.utils;

import java.util.Comparator;

public class ObjUtils {
    public static boolean equals(Object first, Object second) {
        // The identity check also covers both being null.
        return  first == second || (first != null && first.equals(second));
    }
    public static int hashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * Returns if the objects are equivalent
     * @param c
     *      The comparator used to check the equivalence.
     * @param first
     *      The first object.
     * @param second
     *      The second object.
     * @param <TT>
     *      The type of the objects being compared.
     * @return
     *      TRUE if the objects are equivalent, FALSE otherwise.
     */
    public static <TT> boolean equals(TT first, TT second, Comparator<? super TT> c) {
        // compare is never called with a null argument; a single null makes the result false.
        return (first == second) || (first != null && second != null && c.compare(first, second) == 0);
    }


    public static int compareTo(String o1, String o2) {
        int result = 0;
        if(o1 != null && o2 != null) {
            result = o1.compareTo(o2);
        }
        else if(o1 == null) {
            // Null sorts before any string: (null, "a") gives -1, ("a", null) gives 1, (null,
            // null) gives 0.
            result = o2 == null ? 0 : -1;
        }
        else {
            result = 1;
        }
        return result;
    }

}
