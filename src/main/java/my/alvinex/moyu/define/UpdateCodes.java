/*
 * Two mutable static codes: updateStartCode is 1 and updateEndCode is 3.
 */
package my.alvinex.moyu.define;

public class UpdateCodes {

    public static int updateStartCode = 1;
    public static int updateEndCode = 3;
}
