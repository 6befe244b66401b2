/*
 * Shared counter; while it is above zero, UpdateView suppresses the loading spinner.
 */
package my.alvinex.moyu.def;

public class LoadCounter {
  public static int pendingCount = 0;
}
