/*
 * HTTP status of a version-file download that failed before the loading screen showed; while
 * it is above zero, UpdateView suppresses the loading spinner.
 */
package my.alvinex.moyu.def;

public class LoadCounter {
  public static int pendingHttpStatus = 0;
}
