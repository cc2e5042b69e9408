package study.bible.free.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.settings.PermissionSlideFragment;

/**
 * First-run slides that explain and ask for the permissions. The button moves to the next slide;
 * after the last one the home screen opens and counts the run.
 */
public class IntroActivity extends BaseActivity {

    private static final int SLIDES = 7;
    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        // A fixed id, so the slides restored after a recreate find their container again.
        pager.setId(android.R.id.tabcontent);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new Button(this);
        root.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The one-argument adapter calls setUserVisibleHint, which the slides use to replay a
        // pending permission step.
        @SuppressWarnings("deprecation")
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSlideFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showButtonText(position);
            }
        });
        showButtonText(pager.getCurrentItem());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = pager.getCurrentItem();
                if (position < SLIDES - 1) {
                    pager.setCurrentItem(position + 1);
                } else {
                    analytics.logEvent(context, "Intro", "Click", "Done");
                    Intent intent = new Intent(IntroActivity.this, EviquWickedl.class);
                    intent.putExtra("Ref", "IntroActivity");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void showButtonText(int position) {
        nextButton.setText(position < SLIDES - 1 ? "Next" : "Start");
    }
}
