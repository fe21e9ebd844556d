/*
 * Stand-in for Play services' Api.ApiOptions (renamed), only a constructor parameter type.
 */
package api;

public class ApiOptions {
}
