/*
 * Callback that receives the search dialog, the item picked in it, and that item's position.
 */
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T> {

    void onSelected(BaseSearchDialogCompat dialog, T item, int position);

}
