/*
 * Holds one string, which both getText and getLabel return unchanged.
 */
package unnamed;

public final class TextEntry extends Result {
    private String text;
    
    public TextEntry(final String text) {
        this.text = null;
        this.text = text;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final String getLabel() {
        return this.text;
    }
}
