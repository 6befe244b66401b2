package my.alvinex.moyu.utility;

/**
 * Mutable holder for one String value, initially null.
 */
public class StringHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
