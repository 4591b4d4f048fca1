/*
 * Resolves a label for an Item and decides whether it matches.
 */
package app.model2;

public interface ItemFilter {
    String resolveLabel(Item item);
    boolean matches(Item item);
}
