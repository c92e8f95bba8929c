package numeric;

/**
 * Base of the number helpers.
 */
public class NumberUtilsBase {
}
