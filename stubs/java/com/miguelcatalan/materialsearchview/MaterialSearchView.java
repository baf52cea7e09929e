/*
 * Stand-in for com.miguelcatalan.materialsearchview.MaterialSearchView (MaterialSearchView 1.4.0, in
 * the app's variant with setBackOnClickListener), which is not served here: a search bar (back button,
 * text field, voice button, clear button) shown by showSearch and hidden by closeSearch. Typing calls
 * OnQueryTextListener.onQueryTextChange; the keyboard's search action calls onQueryTextSubmit, and
 * the bar closes unless that returns true. Without setBackOnClickListener the back button closes it.
 * As upstream, a voice result arrives in the activity's onActivityResult under REQUEST_VOICE.
 */
package com.miguelcatalan.materialsearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, this stub has no suggestion list under the field and no listener for the bar
 * being shown or closed.
 */
public class MaterialSearchView extends FrameLayout {

    public static final int REQUEST_VOICE = 9999;

    private final LinearLayout searchTopBar;
    private final ImageButton backButton;
    private final EditText searchText;
    private final ImageButton voiceButton;
    private final ImageButton emptyButton;
    private OnQueryTextListener onQueryTextListener;
    private boolean voiceSearch;
    private boolean searchOpen;
    private int animationDuration = 400;

    /**
     * The library reads its own XML attributes here (background, icons, text and hint colors,
     * hint); this stub passes attrs only to FrameLayout, so these must be set through the setters
     * below.
     */
    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchTopBar = new LinearLayout(context);
        searchTopBar.setGravity(Gravity.CENTER_VERTICAL);
        searchTopBar.setVisibility(GONE);
        // The back button, and the clear button at 935, start without an icon here, while the
        // library gives them its own arrow and close icons; until setBackIcon and setCloseIcon are
        // called they are blank.
        backButton = addButton(null);
        searchText = new EditText(context);
        searchText.setBackgroundDrawable(null);
        searchText.setSingleLine(true);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchTopBar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        voiceButton = addButton(context.getResources().getDrawable(android.R.drawable.ic_btn_speak_now));
        emptyButton = addButton(null);
        emptyButton.setVisibility(GONE);
        addView(searchTopBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        emptyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText(null);
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_VOICE);
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtons();
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CharSequence query = searchText.getText();
                if (TextUtils.getTrimmedLength(query) > 0
                        && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString()))) {
                    closeSearch();
                }
                return true;
            }
        });
        updateButtons();
    }

    private ImageButton addButton(Drawable icon) {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundDrawable(null);
        button.setImageDrawable(icon);
        searchTopBar.addView(button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return button;
    }

    private void updateButtons() {
        boolean hasText = searchText.getText().length() > 0;
        emptyButton.setVisibility(hasText ? VISIBLE : GONE);
        boolean showVoice = !hasText && voiceSearch && !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        voiceButton.setVisibility(showVoice ? VISIBLE : GONE);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    public void setHintTextColor(int color) {
        searchText.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        searchText.setTextColor(color);
    }

    public void setBackIcon(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public void setCloseIcon(Drawable drawable) {
        emptyButton.setImageDrawable(drawable);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * The voice button shows while the field is empty, if a speech recognizer is installed.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
        updateButtons();
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    @Override
    public void setBackgroundColor(int color) {
        searchTopBar.setBackgroundColor(color);
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchText.setText(null);
        searchText.requestFocus();
        searchTopBar.setVisibility(VISIBLE);
        // On newer Android versions the library reveals the bar with a circular animation; this
        // stub only fades it in over animationDuration.
        if (animationDuration > 0) {
            searchTopBar.setAlpha(0f);
            searchTopBar.animate().alpha(1f).setDuration(animationDuration);
        }
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(searchText, 0);
        searchOpen = true;
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchText.setText(null);
        searchText.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchTopBar.setVisibility(GONE);
        searchOpen = false;
    }

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
