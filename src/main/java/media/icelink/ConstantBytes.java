/*
 * Supplies fixed byte values through static getters, each returning the same literal on every call
 * with no input.
 */
package media.icelink;

public class ConstantBytes
{
    public static byte getConstantOne()
    {
        return (byte)1;
    }

    public static byte getConstantFifteen()
    {
        return (byte)15;
    }

    public static byte getConstantThirteen()
    {
        return (byte)13;
    }

    public static byte getConstantTwelve()
    {
        return (byte)12;
    }
}
