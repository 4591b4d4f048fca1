/*
 * A plain data holder for an item's numeric code, name, label and tag array, set once by the
 * constructor and read through public fields or getters.
 */
package app.model2;

public class Item {
    public int code;
    public String label;
    public String[] tags;
    public String name;

    public Item(int code, String name, String label, String[] tags) {
        this.code = code;
        this.name = name;
        this.label = label;
        this.tags = tags;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String[] getTags() {
        return tags;
    }

}
