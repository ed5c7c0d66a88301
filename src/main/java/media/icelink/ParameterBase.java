package media.icelink;

/**
 * Base of parameter holders such as ParameterSet.
 */
abstract class ParameterBase
{
}
