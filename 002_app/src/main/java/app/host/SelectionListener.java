/*
 * Callback pair that receives an int page index on page selection and on page change.
 */
package app.host;

public interface SelectionListener {
    void onPageSelected(int page);

    void onPageChanged(int page);
}
