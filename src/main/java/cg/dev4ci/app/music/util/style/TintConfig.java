/*
 * Maps TextView widget classes to the theme style attribute each one uses by default, alongside
 * font path and tinting flags. A static block fills a shared default map with platform widgets,
 * plus their AppCompat versions when AppCompatDetector finds the support library. Each instance
 * copies those defaults, overlays the builder's own widget styles, and freezes the result.
 * Instances come from Builder.build, and setInstance keeps one in a static field.
 */
package cg.dev4ci.app.music.util.style;

import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cg.dev4ci.app.music.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TintConfig {
    /**
     * Shared by all instances. It is filled once during class initialization and serves as the
     * base map for each constructor.
     */
    private static final Map<Class<? extends TextView>, Integer> defaultStyles = new HashMap<>();
    private static TintConfig instance;

    /**
     * Builder entries override defaults for the same class, e.g. mapping Button to another
     * attribute replaces buttonStyle.
     */
    private final Map<Class<? extends TextView>, Integer> widgetStyles;

    private final boolean honeycombOrNewer;
    private final boolean tintViews;
    private final boolean fontPathSet;
    private final boolean applyDefaults;
    private final String fontPath;
    private final int fontPathAttr;

    private final Set<Class<?>> ignoredClasses;

    static {
        defaultStyles.put(TextView.class, android.R.attr.textViewStyle);
        defaultStyles.put(Button.class, android.R.attr.buttonStyle);
        defaultStyles.put(EditText.class, android.R.attr.editTextStyle);
        defaultStyles.put(AutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        defaultStyles.put(MultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        defaultStyles.put(CheckBox.class, android.R.attr.checkboxStyle);
        defaultStyles.put(RadioButton.class, android.R.attr.radioButtonStyle);
        defaultStyles.put(ToggleButton.class, android.R.attr.buttonStyleToggle);

        // populateDefaultStyles is called only after this check succeeds, so its AppCompat class
        // literals are not resolved when the support library is absent.
        if (AppCompatDetector.isAppCompatAvailable()) {
            populateDefaultStyles();
        }
    }

    private static void populateDefaultStyles() {
        defaultStyles.put(AppCompatTextView.class, android.R.attr.textViewStyle);
        defaultStyles.put(AppCompatButton.class, android.R.attr.buttonStyle);
        defaultStyles.put(AppCompatEditText.class, android.R.attr.editTextStyle);
        defaultStyles.put(AppCompatAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        defaultStyles.put(AppCompatMultiAutoCompleteTextView.class, android.R.attr.autoCompleteTextViewStyle);
        defaultStyles.put(AppCompatCheckBox.class, android.R.attr.checkboxStyle);
        defaultStyles.put(AppCompatRadioButton.class, android.R.attr.radioButtonStyle);

        // The only entry with no platform counterpart in the static block.
        defaultStyles.put(AppCompatCheckedTextView.class, android.R.attr.checkedTextViewStyle);
    }

    protected TintConfig(Builder builder) {
        fontPathSet = builder.fontPathSet;
        fontPath = builder.fontPath;
        fontPathAttr = builder.fontPathAttr;

        honeycombOrNewer = builder.honeycombOrNewer;
        tintViews = builder.tintViews;
        applyDefaults = builder.applyDefaults;

        // Copies the defaults so that the builder's entries never change the shared static map.
        final Map<Class<? extends TextView>, Integer> map = new HashMap<>(defaultStyles);
        map.putAll(builder.widgetStyles);
        widgetStyles = Collections.unmodifiableMap(map);
        // unmodifiableSet gives a read-only view over the builder's set, not a copy of it.
        ignoredClasses = Collections.unmodifiableSet(builder.ignoredClasses);
    }

    public static void setInstance(TintConfig config) {
        // Replaces any previously stored instance; passing null clears it.
        TintConfig.instance = config;
    }

    public static class Builder {
        /**
         * Evaluated when each Builder is created, from the SDK level of the device it runs on.
         */
        private boolean honeycombOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        private boolean tintViews = true;
        private boolean applyDefaults = false;
        /**
         * Attribute read for a per-view font path unless it is changed.
         */
        private int fontPathAttr = R.attr.fontPath;
        private boolean fontPathSet = false;
        private String fontPath = null;

        private Map<Class<? extends TextView>, Integer> widgetStyles = new HashMap<>();
        private Set<Class<?>> ignoredClasses = new HashSet<>();

        public Builder setFontPath(final String path) {
            // A null or empty path leaves fontPathSet false.
            fontPathSet = !TextUtils.isEmpty(path);
            fontPath = path;
            return this;
        }

        public TintConfig build() {
            // Recomputed from fontPath so the flag matches the stored path when the config is
            // built.
            fontPathSet = !TextUtils.isEmpty(fontPath);
            return new TintConfig(this);
        }
    }
}
