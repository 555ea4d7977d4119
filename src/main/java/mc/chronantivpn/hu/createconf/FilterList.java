package mc.chronantivpn.hu.createconf;

import java.util.ArrayList;
import java.util.List;

public class FilterList {
    /**
     * Keeps the elements of the given type, in order. A null list gives an empty one.
     */
    public static <T> List<T> filterList(List<?> list, Class<T> clazz) {
        List<T> filtered = new ArrayList<>();
        if (list != null) {
            for (Object value : list) {
                // isInstance is false for null, so null elements are dropped along with elements
                // of other types.
                if (clazz.isInstance(value)) {
                    filtered.add(clazz.cast(value));
                }
            }
        }
        return filtered;
    }
}
