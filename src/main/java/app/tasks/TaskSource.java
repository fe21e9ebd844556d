/*
 * Task source handed to SdpObserverBase.onSessionReady. The observers use no member of it, so it
 * only names the type.
 */
package app.tasks;

public class TaskSource {
}
