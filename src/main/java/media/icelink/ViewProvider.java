package media.icelink;

/**
 * Something that shows video in a view of the platform's type T.
 */
public interface ViewProvider<T>
{
    T getView();
}
