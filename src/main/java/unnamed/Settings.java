/*
 * Holds label and value arrays plus level, limit and scale fields; the setters keep the caller's
 * arrays themselves, without copying.
 */
package unnamed;

public final class Settings {
    protected int[] values;
    protected String[] labels;
    protected byte level = 2;
    protected int limit = 1000;
    public byte scale = 1;

    public final void setLabels(String[] labels) {
        this.labels = labels;
    }

    public final void setLevel(byte level) {
        this.level = level;
    }

    public final void setValues(int[] values) {
        this.values = values;
    }
}
