/*
 * Runs a swipeable introduction of feature pages, each a fragment built from a fixed WhatsNewPage
 * entry, with a row of dot indicators and a button that either advances or finishes. The adapter's
 * page count decides how many dots buildIndicators makes. updateIndicator, called once at start
 * and then from the pager's listener, colours the current dot and switches the button to its final
 * label and mode through the lastPage flag. Leaving through the button stores 14 via
 * setLastAppVersionCode and opens BrowseActivity.
 */
package com.wellarix.jnotepad.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.settings.AppPreferences;
import app.view.FixedDurationScroller;
import com.wellarix.jnotepad.pro.R;

import java.lang.reflect.Field;

public class WhatsNewActivity extends AppCompatActivity {

    private ViewPager pager;
    private LinearLayout indicatorContainer;
    private Button nextButton;
    /**
     * One TextView per page, indexed like pager positions; null until buildIndicators runs.
     */
    private TextView indicators[];
    private WhatsNewPagerAdapter adapter;

    private static final int COLOR_INACTIVE = Color.parseColor("#E0E0E0");
    private static final int COLOR_ACTIVE = Color.parseColor("#2ECCAD");

    /**
     * Decides what the next button does; set by updateIndicator on the last position, cleared on
     * the others.
     */
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whats_new);

        pager = findViewById(R.id.container);
        indicatorContainer = findViewById(R.id.indicator_container);
        nextButton = findViewById(R.id.button_next);

        // Through reflection, replaces the pager's field mScroller with a FixedDurationScroller
        // given 600; if the field can't be found or set, the exception is dropped and the pager
        // keeps what it had.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(), 600);
            mScroller.set(pager, scroller);
        } catch (ReflectiveOperationException e) {
            // Ignored
        }

        // The adapter is set before buildIndicators, which sizes the dot row from
        // adapter.getCount().
        adapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        buildIndicators();
        // Colours the starting position now, since the listener is registered only afterwards.
        updateIndicator(pager.getCurrentItem());

        // The listener's onPageSelected receives a position and passes it to updateIndicator; its
        // other callbacks do nothing.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the button leaves; otherwise it scrolls one page on with
                // animation, for example from position 0 to 1.
                if (lastPage) {
                    openBrowse();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    private void openBrowse() {
        // The preference is written before BrowseActivity starts, and finish removes this screen
        // so going back does not return to it.
        AppPreferences.getInstance(WhatsNewActivity.this).setLastAppVersionCode(14);

        Intent intent = new Intent(WhatsNewActivity.this, BrowseActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tints the dot at currentPosition active and every other dot inactive. With two pages,
     * position 1 equals indicators.length - 1, so the button shows the got-it text and the next
     * tap calls openBrowse.
     */
    private void updateIndicator(int currentPosition) {
        // With no pages there is nothing to colour, and the button keeps its advancing mode.
        if (indicators == null || indicators.length == 0) return;

        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setTextColor(i == currentPosition ? COLOR_ACTIVE : COLOR_INACTIVE);
        }

        // Change next button text if reaches last page, and back on an earlier one
        if (currentPosition == indicators.length - 1) {
            nextButton.setText(R.string.whatsnew_got_it);
            lastPage = true;
        } else {
            nextButton.setText(R.string.button_next);
            lastPage = false;
        }
    }

    private void buildIndicators() {
        final int length = adapter.getCount();
        if (length == 0) return;

        // One LayoutParams object with equal left and right margins is shared by every dot.
        final int margin = getResources().getDimensionPixelSize(R.dimen.pager_indicator_horizontal_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);

        indicators = new TextView[length];
        for (int i = 0; i < length; i++) {
            indicators[i] = new TextView(this);
            indicators[i].setLayoutParams(params);
            // Each dot is an HTML entity turned into text by Html.fromHtml, then sized in raw
            // pixels from a dimension resource.
            indicators[i].setText(Html.fromHtml("&#8226;"));
            indicators[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.whats_new_indicator_text_size));
            indicators[i].setTextColor(COLOR_INACTIVE);
            indicatorContainer.addView(indicators[i]);
        }
    }

    private class WhatsNewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array order is the page order; each subtitle holds HTML markup, which the fragment
         * renders through Html.fromHtml.
         */
        private final WhatsNewPage pages[] = {
            new WhatsNewPage("Find Text",
                "1. Tap <strong>Find...</strong> from the options menu.<br />",
                R.drawable.whatsnew_find_01),
            new WhatsNewPage("Find Text",
                "2. Enter text to search. Tap on up/down buttons to move through the results.",
                R.drawable.whatsnew_find_02)
        };

        public WhatsNewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment from the page at that position; the position must be below
            // pages.length.
            return WhatsNewFragment.newInstance(pages[position]);
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

    private class WhatsNewPage {
        private final String title;
        private final String subtitle;
        private final int imageResId;

        public int getImageResId() {
            return imageResId;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        private WhatsNewPage(String title, String subtitle, int imageResId) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageResId = imageResId;
        }
    }

    public static class WhatsNewFragment extends Fragment {

        /**
         * The three keys written here are the ones onCreateView reads back from getArguments();
         * the bundle is handed to setArguments.
         */
        public static WhatsNewFragment newInstance(WhatsNewPage page) {
            WhatsNewFragment fragment = new WhatsNewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", page.getTitle());
            bundle.putString("subtitle", page.getSubtitle());
            bundle.putInt("image_res_id", page.getImageResId());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_whats_new, container, false);

            TextView title = rootView.findViewById(R.id.title);
            TextView subtitle = rootView.findViewById(R.id.subtitle);
            ImageView image = rootView.findViewById(R.id.image);

            // Only the subtitle is parsed as HTML; the title is shown as plain text.
            title.setText(getArguments().getString("title"));
            subtitle.setText(Html.fromHtml(getArguments().getString("subtitle")));
            image.setImageResource(getArguments().getInt("image_res_id"));

            return rootView;
        }
    }
}
