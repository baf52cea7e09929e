package ir.mirrajabi.searchdialog.b;

/**
 * Item callback that receives the dialog, the item and the item's position.
 */
public interface e<T> {

    void a(b dialog, T item, int position);

}
