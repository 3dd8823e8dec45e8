// Stand-in for Android-PickerView (options picker builder): collects the texts, sizes and colours
// of the picker and builds it with a().
package c.c.a.g;

import android.content.Context;

import c.c.a.i.d_2;
import c.c.a.k.b_2;

public class a_2 {

    /** Settings read by the picker (c.c.a.k.b_2). */
    public static final class Options {
        public Context context;
        public d_2 listener;
        public String submitText = "OK";
        public String cancelText = "Cancel";
        public String titleText = "";
        public int buttonTextSize = 17;       // e(int)
        public int titleTextSize = 18;        // i(int)
        public int contentTextSize = 18;      // c(int)
        public Integer titleColor;            // h(int)
        public Integer submitColor;           // f(int)
        public Integer cancelColor;           // b(int)
        public Integer titleBackgroundColor;  // g(int)
        public Integer backgroundColor;       // a(int)
        public Integer dividerColor;          // d(int)
        public float lineSpacingMultiplier = 1.6f;
        public boolean cyclic;                // a(boolean)
        public boolean cancelable = true;     // d(boolean): outside touch cancels
        public boolean linkage = true;        // b(boolean)
    }

    private final Options options = new Options();

    public a_2(Context context, d_2 listener) {
        options.context = context;
        options.listener = listener;
    }

    /** Submit button text. */
    public a_2 b(String text) {
        options.submitText = text;
        return this;
    }

    /** Cancel button text. */
    public a_2 a(String text) {
        options.cancelText = text;
        return this;
    }

    /** Title text. */
    public a_2 c(String text) {
        options.titleText = text;
        return this;
    }

    /** Submit/cancel text size (sp). */
    public a_2 e(int size) {
        options.buttonTextSize = size;
        return this;
    }

    /** Title text size (sp). */
    public a_2 i(int size) {
        options.titleTextSize = size;
        return this;
    }

    /** Title colour. */
    public a_2 h(int color) {
        options.titleColor = color;
        return this;
    }

    /** Submit text colour. */
    public a_2 f(int color) {
        options.submitColor = color;
        return this;
    }

    /** Cancel text colour. */
    public a_2 b(int color) {
        options.cancelColor = color;
        return this;
    }

    /** Title bar background colour. */
    public a_2 g(int color) {
        options.titleBackgroundColor = color;
        return this;
    }

    /** Item area background colour. */
    public a_2 a(int color) {
        options.backgroundColor = color;
        return this;
    }

    /** Item text size (sp). */
    public a_2 c(int size) {
        options.contentTextSize = size;
        return this;
    }

    /** Cyclic wheels. */
    public a_2 a(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    /** Divider colour between items. */
    public a_2 d(int color) {
        options.dividerColor = color;
        return this;
    }

    /** Line spacing multiplier of the items. */
    public a_2 a(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Whether a touch outside the picker cancels it. */
    public a_2 d(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    /** Whether the wheels are linked. */
    public a_2 b(boolean linkage) {
        options.linkage = linkage;
        return this;
    }

    /** Builds the picker. */
    public <T> b_2<T> a() {
        return new b_2<T>(options);
    }
}
