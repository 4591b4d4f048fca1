/*
 * Single-method contract for objects that expose a name.
 */
package nearby.common;

public interface NamedEntity {

    /**
     * Return the name of the entity.
     *
     * @return the name of this entity.
     */
    String getName();
}
