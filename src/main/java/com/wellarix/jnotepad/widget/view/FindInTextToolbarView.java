/*
 * Finds a query in a target TextView as a literal, case-insensitive match, colours every hit and
 * steps between hits with wrap-around. Typing in the find field, or editing the target while the
 * bar is visible, calls findMatches. That method rebuilds the match list, uses refreshCurrentMatch
 * to keep the selected hit near its old place, then calls applyHighlights. For an EditText,
 * applyHighlights puts spans on its Editable; for any other TextView it replaces the text with a
 * spanned copy. setTargetView must be called before show(), which throws without a target. The
 * match list, count, current index, current match and the highlighted and closed flags are shared
 * by all of these paths.
 */
package com.wellarix.jnotepad.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.pro.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindInTextToolbarView extends LinearLayout {

    /**
     * Background colour of the current match; every other match gets yellow.
     */
    private static final int highlightColor = Color.parseColor("#FF8000");

    private FirebaseAnalytics analytics;

    private EditText findInput = null;
    private TextView countIndicator = null;

    private ImageButton prevButton = null;
    private ImageButton nextButton = null;
    private ImageButton closeButton = null;

    private TextWatcher targetWatcher = null;
    /**
     * Set by setTargetView; chooses between painting spans in place and replacing the whole text
     * in applyHighlights.
     */
    private boolean targetIsEditable = false;

    private TextView targetView = null;
    private ScrollView scrollView = null;
    /** What show() added to the scroll position, for hide() to take off again. */
    private int scrollShift = 0;

    /**
     * Filled in text order, because Matcher.find scans left to right; refreshCurrentMatch relies
     * on this to find its place again.
     */
    private ArrayList<MatchRange> matches = new ArrayList<>();
    private int matchCount = 0;
    /**
     * Set to -1 by refreshCurrentMatch when there are no matches, which setCountIndicator turns
     * into "0/0".
     */
    private int currentIndex = 0;

    private MatchRange currentMatch = null;

    /**
     * True while highlights are shown, so applyHighlights can skip a removal pass when nothing is
     * painted.
     */
    private boolean highlighted = false;
    /**
     * Set by hide(); it makes the next or previous button run a fresh search instead of stepping
     * through stale matches.
     */
    private boolean closed = false;

    public FindInTextToolbarView(Context context) {
        super(context);
        initViews(context);
    }

    public FindInTextToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FindInTextToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public FindInTextToolbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(getContext());

        inflate(getContext(), R.layout.view_find_in_text_toolbar, this);
        setOrientation(VERTICAL);

        // Starts hidden; show() is what makes it visible.
        setVisibility(GONE);

        findInput = findViewById(R.id.text_find);
        countIndicator = findViewById(R.id.text_count);
        prevButton = findViewById(R.id.button_prev);
        nextButton = findViewById(R.id.button_next);
        closeButton = findViewById(R.id.button_close);

        // Both stay disabled until findMatches finds at least one match.
        setButtonEnabled(prevButton, false);
        setButtonEnabled(nextButton, false);

        findInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(FindInTextToolbarView.this.findInput.getWindowToken(), 0);
                }
            }
        });

        findInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes every ParcelableSpan from the query field's own text before it is
                // searched for.
                clearSpans(editable);
                findMatches(editable.toString(), false);
            }
        });

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_prev:
                        goToPreviousMatch();
                        break;
                    case R.id.button_next:
                        goToNextMatch();
                        break;
                    case R.id.button_close:
                        hide();
                        break;
                }
            }
        };

        prevButton.setOnClickListener(onClickListener);
        nextButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);

        targetWatcher = new TextWatcher() {
            // Last target text this watcher reacted to.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (getVisibility() == View.VISIBLE) {
                    String newText = editable.toString();
                    // The non-editable branch of applyHighlights calls setText with the same
                    // characters, which fires this watcher again; comparing against lastText stops
                    // that from starting another search, so the loop ends after at most one extra
                    // pass.
                    if (!newText.equals(lastText)) {
                        lastText = newText;
                        // keepSelection true keeps the user's caret in the edited text instead of
                        // jumping to a match.
                        findMatches(findInput.getText().toString(), true);
                    }
                }
            }
        };
    }

    /**
     * With a single match there is nothing to step to. Otherwise the index wraps: with 3 matches,
     * index 2 goes back to 0.
     */
    private void goToNextMatch() {
        // Log analytics event
        logEvent("next_match");

        // Re-compute the matches from scratch
        if (closed) {
            findMatches(findInput.getText().toString(), false);
        } else if (matchCount > 1) {
            if (findInput.hasFocus()) {
                // Hide the keyboard if it is visible.
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findInput.getWindowToken(), 0);
            }

            if (currentIndex < matchCount - 1) {
                ++currentIndex;
            } else {
                currentIndex = 0;
            }
            currentMatch = matches.get(currentIndex);
            updateHighlights(true);
        }
    }

    /**
     * Mirrors goToNextMatch: with 3 matches, index 0 wraps to 2.
     */
    private void goToPreviousMatch() {
        // Log analytics event
        logEvent("prev_match");

        // Re-compute the matches from scratch
        if (closed) {
            findMatches(findInput.getText().toString(), false);
        } else if (matchCount > 1) {
            if (findInput.hasFocus()) {
                // Hide the keyboard if it is visible.
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findInput.getWindowToken(), 0);
            }

            if (currentIndex > 0) {
                --currentIndex;
            } else {
                currentIndex = matchCount - 1;
            }
            currentMatch = matches.get(currentIndex);
            updateHighlights(true);
        }
    }

    private void setCountIndicator(boolean highlighted) {
        if (highlighted) {
            // The index is shown 1-based. With no matches currentIndex is -1, so the text reads
            // "0/0" and is coloured red.
            String text = (currentIndex + 1) + "/" + matchCount;
            if (matchCount == 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                builder.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                countIndicator.setText(builder);
            } else {
                countIndicator.setText(text);
            }
        } else {
            countIndicator.setText("");
        }
    }

    /**
     * Moves the watcher from the old target to the new one. scrollView becomes null when the new
     * parent is not a ScrollView.
     */
    public void setTargetView(TextView targetView) {
        // Detaches the watcher from the old target first, so edits to a replaced view no longer
        // trigger searches.
        if (this.targetView != null) {
            this.targetView.removeTextChangedListener(targetWatcher);
            targetIsEditable = false;
        }

        this.targetView = targetView;
        if (this.targetView != null) {
            ViewParent parent = this.targetView.getParent();
            // Only a ScrollView that is the direct parent counts; otherwise show, hide and
            // scrollToMatch do no scrolling.
            scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
            if (this.targetView instanceof EditText) {
                targetIsEditable = true;
            }
            this.targetView.addTextChangedListener(targetWatcher);
        }
    }

    /**
     * Clears closed, so later next and previous presses step again instead of searching.
     */
    private void findMatches(String str, boolean keepSelection) {
        closed = false;
        matches.clear();

        final boolean haveText = str != null && !str.isEmpty();
        if (haveText) {
            // LITERAL makes characters such as "." or "*" match only themselves. Without
            // UNICODE_CASE, case folding covers only US-ASCII letters.
            int searchFlags = Pattern.LITERAL | Pattern.CASE_INSENSITIVE;
            Pattern pattern = Pattern.compile(str, searchFlags);
            Matcher matcher = pattern.matcher(targetView.getText());
            // Each find resumes after the previous match ends, so overlapping hits are not
            // counted: "aa" in "aaa" gives one match, 0 to 2.
            while (matcher.find()) {
                matches.add(new MatchRange(matcher.start(), matcher.end()));
            }
        }

        final boolean haveMatches = haveText && !matches.isEmpty();
        setButtonEnabled(prevButton, haveMatches);
        setButtonEnabled(nextButton, haveMatches);

        refreshCurrentMatch();
        // haveText is passed as wanted. An empty query removes highlights. A query with no hits
        // also takes the removal branch, since matchCount is 0, but setCountIndicator still shows
        // a red "0/0".
        applyHighlights(haveText, keepSelection);
    }

    /**
     * Keeps the selection on the match at the same start, or else on the last match starting
     * before it. Example: old start 50 with new starts 10, 40 and 70 stops at 70 and picks index 1
     * (start 40). If no new match starts at or after the old start, the loop leaves currentIndex
     * unchanged, and it is then clamped to lastIndex.
     */
    private void refreshCurrentMatch() {
        matchCount = matches.size();
        if (matches.isEmpty()) { // No matches
            currentIndex = -1;
            currentMatch = null;
        } else if (currentMatch == null || matchCount == 1) { // No previous match, or only one match
            currentIndex = 0;
            currentMatch = matches.get(currentIndex);
        } else { // There are multiple matches; try to keep the most appropriate match selected
            final int lastIndex = matchCount - 1;
            int currentStart = currentMatch.getStart();
            for (int i = 0; i <= lastIndex; i++) {
                int start = matches.get(i).getStart();
                if (start == currentStart) {
                    currentIndex = i;
                    break;
                } else if (start > currentStart) {
                    // When even the first match starts after the old position, the first match is
                    // kept rather than index -1.
                    currentIndex = i != 0 ? i - 1 : i;
                    break;
                }
            }

            if (currentIndex > lastIndex) {
                currentIndex = lastIndex;
            }

            try {
                currentMatch = matches.get(currentIndex);
            } catch (IndexOutOfBoundsException e) {
                // Fall back to the last match if the index is out of range.
                matchCount = matches.size();
                currentIndex = matchCount - 1;
                currentMatch = currentIndex >= 0 ? matches.get(currentIndex) : null;
            }
        }
    }

    /**
     * Throws IllegalStateException when setTargetView has not supplied a target.
     */
    public void show() {
        if (targetView == null) {
            throw new IllegalStateException("Find target is not set.");
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);

            // Shift the scroll position by the toolbar's height.
            scrollShift = 0;
            if (scrollView != null) {
                int y = scrollView.getScrollY();
                if (y > 0) {
                    // scrollShift stays 0 when the view is scrolled to the top, so hide() then
                    // moves nothing back.
                    scrollShift = getHeight();
                    scrollView.scrollTo(scrollView.getScrollX(), y + scrollShift);
                }
            }

            logEvent("show");
        }

        if (!findInput.hasFocus()) {
            // Focus the find field and show the keyboard after a short delay.
            findInput.requestFocus();
            // The thread sleeps 100 ms, then posts to the UI thread through the Activity found by
            // unwrapping the context, because showSoftInput must run there.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // Short delay before showing the keyboard.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}

                    Activity activity = getActivity(getContext());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show the keyboard
                            InputMethodManager imm = (InputMethodManager)
                                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(findInput, 0);
                            }
                        }
                    });
                }
            };
            new Thread(myRunnable).start();
        }
    }

    /**
     * Removes the highlights and sets closed even when the bar is already hidden, so next and
     * previous presses search again afterwards.
     */
    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);

            if (findInput.hasFocus()) {
                findInput.clearFocus();
            }

            // Shift the scroll position back by what show() added.
            if (scrollView != null) {
                int y = scrollView.getScrollY();
                scrollView.scrollTo(scrollView.getScrollX(), y - scrollShift);
            }

            logEvent("hide");
        }
        updateHighlights(false);
        closed = true;
    }

    /**
     * Walks the chain of base contexts through ContextWrapper layers until it reaches an Activity;
     * returns null when there is none.
     */
    private Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private void updateHighlights(boolean wanted) {
        applyHighlights(wanted, false);
    }

    /**
     * wanted chooses painting or removal. ongoing is true only for updates caused by edits to the
     * target; it then keeps the user's selection instead of selecting and scrolling to the current
     * match.
     */
    private void applyHighlights(boolean wanted, boolean ongoing) {
        // If no change will result, don't waste time
        if (!wanted && !highlighted) {
            return;
        }

        highlighted = wanted;
        if (wanted && matchCount != 0) { // Highlight matches
            int start, end, colour;
            if (targetIsEditable) { // Use spans
                int selStart = targetView.getSelectionStart();
                int selEnd = targetView.getSelectionEnd();
                Editable content = ((EditText) targetView).getText();

                // Remove existing spans.
                clearSpans(content);

                // Add new colour spans
                for (int i = 0; i < matchCount; i++) {
                    MatchRange range = matches.get(i);
                    start = range.getStart();
                    end = range.getEnd();
                    colour = i != currentIndex ? Color.YELLOW : highlightColor;
                    BackgroundColorSpan bcs = new BackgroundColorSpan(colour);
                    content.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Black text over the highlight
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                    content.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (ongoing) {
                    // Restore the previous selection without scrolling
                    ((EditText) targetView).setSelection(selStart, selEnd);
                } else {
                    // Select match and scroll to show the start
                    ((EditText) targetView).setSelection(currentMatch.getStart(), currentMatch.getEnd());
                    scrollToMatch(currentMatch);
                }
            } else { // Not editable, so replace the text with a spanned copy
                try {
                    SpannableStringBuilder content =
                            new SpannableStringBuilder(targetView.getText().toString());
                    for (int i = 0; i < matchCount; i++) {
                        MatchRange range = matches.get(i);
                        start = range.getStart();
                        end = range.getEnd();
                        colour = i != currentIndex ? Color.YELLOW : highlightColor;
                        BackgroundColorSpan bcs = new BackgroundColorSpan(colour);
                        content.setSpan(bcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Black text over the highlight
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                        content.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Clear focus before replacing the text.
                    if (targetView.hasFocus()) {
                        targetView.clearFocus();
                    }
                    targetView.setText(content);
                    scrollToMatch(currentMatch);
                } catch (RuntimeException | OutOfMemoryError e) {
                    Crashlytics.log(Log.ERROR, ".widget.view.FindInTextToolbarView", e.getMessage());
                    Crashlytics.logException(e);
                    String message = e instanceof OutOfMemoryError
                            ? "Out of memory, file size is too large"
                            : e.getMessage();
                    Toast.makeText(getContext(),
                            message, Toast.LENGTH_SHORT).show();
                    hide();
                }
            }
        } else { // Remove existing highlights
            if (targetIsEditable) {
                int selStart = targetView.getSelectionStart();
                int selEnd = targetView.getSelectionEnd();

                clearSpans(((EditText) targetView).getText());

                ((EditText) targetView).setSelection(selStart, selEnd);
            } else {
                // Setting the plain string drops all spans from the non-editable text.
                targetView.setText(targetView.getText().toString());
            }
        }

        setCountIndicator(wanted);
    }

    /**
     * Scrolls only when the line holding the match start is not fully in view, then places that
     * line's bottom at mid-height. Example: view height 800 and line bottom 2000 give scrollY
     * 1600.
     */
    private void scrollToMatch(MatchRange range) {
        if (scrollView != null) {
            Layout layout = targetView.getLayout();
            int matchLine = layout.getLineForOffset(range.getStart());
            int lineTop = layout.getLineTop(matchLine);
            int lineBottom = layout.getLineBottom(matchLine);
            int scrollY = scrollView.getScrollY();
            int scrollHeight = scrollView.getHeight();
            if (lineTop < scrollY || lineBottom > scrollY + scrollHeight) {
                int y = lineBottom - scrollHeight / 2;
                scrollView.scrollTo(scrollView.getScrollX(), y);
            }
        }
    }

    private void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons are dimmed to 26% opacity rather than hidden.
        button.setAlpha(enabled ? 1f : 0.26f);
    }

    private void clearSpans(Editable text) {
        Object[] removeSpans = text.getSpans(0, text.length(), ParcelableSpan.class);
        if (removeSpans.length != 0) {
            for (Object removeSpan : removeSpans) {
                text.removeSpan(removeSpan);
            }
        }
    }

    /**
     * Logs a find_text event using Firebase Analytics, with the action attached as a parameter.
     *
     * @param event A short string representation of the event to log.
     */
    private void logEvent(String event) {
        Bundle params = new Bundle();
        params.putString("action", event);
        analytics.logEvent("find_text", params);
    }

    /**
     * Matcher offsets for one match: start is inclusive, end is exclusive.
     */
    private class MatchRange {
        private final int start;
        private final int end;

        private MatchRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }
    }

}
