/*
 * Callback that receives the one slug string the user selected.
 */
package sa.obtedex;

public interface ISearchEventListener {
    void onSelectedSlug(String str);
}
