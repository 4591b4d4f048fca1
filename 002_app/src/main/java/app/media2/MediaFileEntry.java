/*
 * Plain data holder for one media file or folder entry: a parent path and file name, category,
 * title, count and selection flag; the id is set only through the constructor, since it has no
 * setter.
 */
package app.media2;

/**
 * Media file entity model
 */
public class MediaFileEntry {
    public String parentPath;

    public String category;

    public String id;

    public String fileName;

    public String title;

    public int count;

    public boolean selected;

    public MediaFileEntry() {
    }

    public MediaFileEntry(String id) {
        this.id = id;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getFullPath() {
        // Joins the two parts with no separator, so parentPath must end in one: "/a/" plus "b.jpg"
        // gives "/a/b.jpg". A null part appears as the text "null".
        return parentPath + fileName;
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
