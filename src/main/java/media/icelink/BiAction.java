package media.icelink;

/**
 * Represents a delegate method without a return value and with 2 parameters.
 */
public interface BiAction<T1, T2> {

    /**
     * The abstract method definition of a delegate method without a return value and with 2 parameters.
     * 
     * @param arg1 The first param
     * @param arg2 The second param
     */
    public void invoke(T1 arg1, T2 arg2);

}
