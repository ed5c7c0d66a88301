package media.icelink;

public class SignedByteMath
{
    //Calculate the difference between a and b.
    //Values can be signed or unsigned.
    //A result will always be in the range -128 <= x <= 128.
    public static int wrappedDifference(int a, int b)
    {
        // Example: 250 - 5 = 245, wrapped to -11. 5 - 250 = -245, wrapped to 11. Exactly ±128
        // stays unchanged.
        int i = a - b;

        if (i < -128)
        {
            i += 256;
        }
        else if (i > 128)
        {
            i -= 256;
        }

        return i;
    }
}
