/*
 * Static wrappers over java.lang.Math for absolute value, rounding, min and max, powers, roots,
 * sine, exp and pi. Each one forwards its arguments unchanged.
 */
package media.icelink;

public class MathUtils
{
	public static double absDouble(double number)
	{
		return Math.abs(number);
	}
	
	public static int absInt(int number)
	{
		// Math.abs of Integer.MIN_VALUE stays negative, so absInt(-2147483648) returns
		// -2147483648.
		return Math.abs(number);
	}
	
	public static double ceil(double number)
	{
		return Math.ceil(number);
	}
	
	public static double exp(double number)
	{
		return Math.exp(number);
	}
	
	public static double floor(double number)
	{
		return Math.floor(number);
	}
	
	public static double maxDouble(double number1, double number2)
	{
		return Math.max(number1, number2);
	}
	
	public static int maxInt(int number1, int number2)
	{
		return Math.max(number1, number2);
	}
	
	public static long maxLong(long number1, long number2)
	{
		return Math.max(number1, number2);
	}
	
	public static double minDouble(double number1, double number2)
	{
		return Math.min(number1, number2);
	}
	
	public static int minInt(int number1, int number2)
	{
		return Math.min(number1, number2);
	}
	
	public static long minLong(long number1, long number2)
	{
		return Math.min(number1, number2);
	}
	
	public static double pow(double number, double exponent)
	{
		return Math.pow(number, exponent);
	}
	
	public static double round(double number)
	{
		// Math.round(double) returns a long, which is widened back to double here. Halves round
		// up, so 2.5 gives 3.0 and -2.5 gives -2.0.
		return Math.round(number);
	}
	
	public static double sin(double number)
	{
		return Math.sin(number);
	}
	
	public static double sqrt(double number)
	{
		return Math.sqrt(number);
	}
	
	public static double pi()
	{
		return Math.PI;
	}
}
