/*
 * Declares an empty public class with no fields or methods.
 */
package sa.galralio;

public class ListLoader {
}
