/*
 * Collects the text views that a target marks with @Verify and watches their text to report
 * whether the required ones are filled. On demand it checks each view against its empty, length
 * and pattern rules. register must run after the target's views are assigned. The listeners can be
 * set before or after it, and destroy detaches the watchers and forgets every field.
 */
package com.zenvito.servicecentre.frame;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.zenvito.servicecentre.annotation.Verify;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the text fields an object marks with @Verify. While the user types it reports whether
 * every required field holds text (onAllowSubmit); verify() applies each field's rules and reports
 * the first field that breaks one (onError).
 */
public class VerifyFrame {
    public static final int ERROR_EMPTY = 1;
    public static final int ERROR_LENGTH = 2;
    public static final int ERROR_REG_EXP = 3;

    /**
     * Insertion order is kept, so verify checks the fields, and reports the first failure, in the
     * order getDeclaredFields gave them.
     */
    private final Map<TextView, Verify> fields = new LinkedHashMap<>();
    private final Map<TextView, TextWatcher> watchers = new LinkedHashMap<>();
    private OnAllowSubmitListener onAllowSubmitListener;
    private OnErrorListener onErrorListener;

    public interface OnAllowSubmitListener {
        void onAllowSubmit(boolean isAllowSubmit);
    }

    public interface OnErrorListener {
        void onError(android.view.View view, int errorCode);
    }

    /** Finds the @Verify text views the target holds now and follows their text. */
    public void register(Object target) {
        // Only fields declared on the target's own class are read, not those of its superclasses.
        for (Field field : target.getClass().getDeclaredFields()) {
            Verify verify = field.getAnnotation(Verify.class);
            if (verify == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // The value is read once here, so a field that is null or not a TextView at this
                // point is never checked.
                Object value = field.get(target);
                if (value instanceof TextView) {
                    TextView view = (TextView) value;
                    fields.put(view, verify);
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The null check is needed because text can change before a listener
                            // is set or after destroy.
                            if (onAllowSubmitListener != null) {
                                onAllowSubmitListener.onAllowSubmit(allFilled());
                            }
                        }
                    };
                    view.addTextChangedListener(watcher);
                    watchers.put(view, watcher);
                }
            } catch (IllegalAccessException e) {
                // not readable: left unchecked
            }
        }
    }

    public void setOnAllowSubmitListener(OnAllowSubmitListener listener) {
        onAllowSubmitListener = listener;
        // Reports the current state at once, so a submit button starts out correct; the listener
        // must not be null.
        listener.onAllowSubmit(allFilled());
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private boolean allFilled() {
        for (Map.Entry<TextView, Verify> entry : fields.entrySet()) {
            // Text is trimmed, so a field holding only spaces counts as empty.
            if (!entry.getValue().nullable() && entry.getKey().getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** True when every field keeps its rules; otherwise the first one that does not is reported. */
    public boolean verify() {
        for (Map.Entry<TextView, Verify> entry : fields.entrySet()) {
            Verify rule = entry.getValue();
            String text = entry.getKey().getText().toString().trim();
            int error = 0;
            // An empty optional field passes without the length or pattern checks.
            if (text.length() == 0) {
                error = rule.nullable() ? 0 : ERROR_EMPTY;
            } else if (rule.length() != -1 && text.length() != rule.length()) {
                // A length of -1 turns this check off; with a length of 6, "12345" fails with
                // ERROR_LENGTH.
                error = ERROR_LENGTH;
            } else if (rule.regExp().length() > 0 && !text.matches(rule.regExp())) {
                // matches needs the whole trimmed text to fit the pattern, and an empty pattern
                // turns this check off.
                error = ERROR_REG_EXP;
            }
            if (error != 0) {
                if (onErrorListener != null) {
                    onErrorListener.onError(entry.getKey(), error);
                }
                return false;
            }
        }
        return true;
    }

    public void destroy() {
        for (Map.Entry<TextView, TextWatcher> entry : watchers.entrySet()) {
            entry.getKey().removeTextChangedListener(entry.getValue());
        }
        watchers.clear();
        // With no fields left, verify returns true and allFilled reports true.
        fields.clear();
        onAllowSubmitListener = null;
        onErrorListener = null;
    }
}
