/*
 * Stand-in for Play services tasks' Task (renamed), only a type here.
 */
package tasks;

public class ContactSaveHelper {
}
