/*
 * Callback that receives the tapped item, such as IconAdapter's strings.
 */
package pl.torrotec.adapticons.iconpack;

public interface ItemClickListener<T> {
    void onItemClicked(T item);
}
