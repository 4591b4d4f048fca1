/*
 * Declares one compile-time integer constant used as a view identifier.
 */
package ui;

/**
 * ViewIds class
 */
public final class ViewIds {

    public static final int view_tree_lifecycle_owner = 2131362996;
}
