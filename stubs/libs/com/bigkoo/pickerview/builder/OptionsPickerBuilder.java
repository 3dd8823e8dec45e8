// Stand-in for Android-PickerView (options picker builder): collects the texts, sizes and colours
// of the picker and builds it with build().
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    /** Settings read by the picker (OptionsPickerView). */
    public static final class Options {
        public Context context;
        public OnOptionsSelectListener listener;
        public String submitText = "OK";
        public String cancelText = "Cancel";
        public String titleText = "";
        public int buttonTextSize = 17;
        public int titleTextSize = 18;
        public int contentTextSize = 18;
        public Integer titleColor;
        public Integer submitColor;
        public Integer cancelColor;
        public Integer titleBackgroundColor;
        public Integer backgroundColor;
        public Integer dividerColor;
        public float lineSpacingMultiplier = 1.6f;
        public boolean cyclic;
        public boolean cancelable = true;     // outside touch cancels
        public boolean linkage = true;
    }

    private final Options options = new Options();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options.context = context;
        options.listener = listener;
    }

    /** Submit button text. */
    public OptionsPickerBuilder setSubmitText(String text) {
        options.submitText = text;
        return this;
    }

    /** Cancel button text. */
    public OptionsPickerBuilder setCancelText(String text) {
        options.cancelText = text;
        return this;
    }

    /** Title text. */
    public OptionsPickerBuilder setTitleText(String text) {
        options.titleText = text;
        return this;
    }

    /** Submit/cancel text size (sp). */
    public OptionsPickerBuilder setSubCalSize(int size) {
        options.buttonTextSize = size;
        return this;
    }

    /** Title text size (sp). */
    public OptionsPickerBuilder setTitleSize(int size) {
        options.titleTextSize = size;
        return this;
    }

    /** Title colour. */
    public OptionsPickerBuilder setTitleColor(int color) {
        options.titleColor = color;
        return this;
    }

    /** Submit text colour. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    /** Cancel text colour. */
    public OptionsPickerBuilder setCancelColor(int color) {
        options.cancelColor = color;
        return this;
    }

    /** Title bar background colour. */
    public OptionsPickerBuilder setTitleBgColor(int color) {
        options.titleBackgroundColor = color;
        return this;
    }

    /** Item area background colour. */
    public OptionsPickerBuilder setBgColor(int color) {
        options.backgroundColor = color;
        return this;
    }

    /** Item text size (sp). */
    public OptionsPickerBuilder setContentTextSize(int size) {
        options.contentTextSize = size;
        return this;
    }

    /** Cyclic wheels. */
    public OptionsPickerBuilder setCyclic(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    /** Divider colour between items. */
    public OptionsPickerBuilder setDividerColor(int color) {
        options.dividerColor = color;
        return this;
    }

    /** Line spacing multiplier of the items. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Whether a touch outside the picker cancels it. */
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    /** Whether the wheels are linked. */
    public OptionsPickerBuilder setLinkage(boolean linkage) {
        options.linkage = linkage;
        return this;
    }

    /** Builds the picker. */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<T>(options);
    }
}
