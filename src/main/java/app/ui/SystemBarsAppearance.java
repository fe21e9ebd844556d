/*
 * Turns on the light appearance for the status bar or the navigation bar. Each call passes the
 * same flag as both value and mask, so only that one appearance bit changes.
 */
package app.ui;

import android.view.WindowInsetsController;

public abstract class SystemBarsAppearance {
  public static void setLightStatusBars(WindowInsetsController controller) { controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS); } 
  public static void setLightNavigationBars(WindowInsetsController controller) { controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS); } 
}
