package lib.core.app.ui.model.text;

/**
 * Text style read by ViewStyles.styleText: a hex colour, a size in sp (0 or less: unset) and a
 * font family; a null colour or family is unset.
 */
public class TextStyleInfo {
    private String textColor;
    private int textSize;
    private String fontFamily;

    public TextStyleInfo(String textColor, int textSize, String fontFamily) {
        this.textColor = textColor;
        this.textSize = textSize;
        this.fontFamily = fontFamily;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFontFamily() {
        return fontFamily;
    }
}
