package app.util2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DER SEQUENCE: its elements in order.
 */
public class AsnSequence extends AsnObject {
    private final List<AsnObject> elements;

    public AsnSequence(byte[] content, List<AsnObject> elements) {
        super(TAG_SEQUENCE, content);
        this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
    }

    /**
     * Returns the element at the index.
     *
     * @param index zero-based index
     * @return the element
     * @throws IndexOutOfBoundsException when there is no such element
     */
    public AsnElement getObjectAt(int index) {
        return elements.get(index);
    }

    /**
     * Number of elements.
     *
     * @return the size
     */
    public int size() {
        return elements.size();
    }

    /**
     * The elements in order (unmodifiable).
     *
     * @return the elements
     */
    public List<AsnObject> getObjects() {
        return elements;
    }
}
