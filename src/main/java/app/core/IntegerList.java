package app.core;

import java.util.ArrayList;

/**
 * An array of {@code Integer} objects.
 */
public class IntegerList extends ArrayList<Integer> {

}
