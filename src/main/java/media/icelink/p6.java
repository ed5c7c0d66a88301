package media.icelink;

public interface p6<TFirst, TSecond> extends l6<TFirst, TSecond>
{
    String getId();
}
