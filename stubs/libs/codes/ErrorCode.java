/*
 * Stand-in for a library error code type (renamed), only a parameter type.
 */
package codes;

public class ErrorCode {
}
