/*
 * Shows a purchase screen built in code: one status line and a buy button. The text depends on
 * whether the app is already purchased and on whether a toolbar shortcut name came in the "Action"
 * extra. A tap on the button hands the purchase to Billing, whose callback reaches showResult.
 * That method stores and logs the answer. It then either updates the text or, for a paid buy that
 * started from a shortcut, opens the home screen and closes this one.
 */
package study.bible.free.app.mortgagduvg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import billing.Billing;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.EviquWickedl;

/**
 * The purchase screen (remove ads / premium). The toolbar sends "Action" when a premium shortcut
 * was tapped. The store's answer is written to "isPurchased" as it comes.
 */
public class BelievSpoke extends BaseActivity {

    private TextView statusView;
    /**
     * Null when the screen was opened from a menu; otherwise it picks the opening text and sends a
     * paid buy on to the home screen.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("Action");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp in pixels, e.g. 48 px at density 2.0.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(18);
        Button buyButton = new Button(this);
        buyButton.setText("Buy premium");
        root.addView(statusView);
        root.addView(buyButton);
        setContentView(root);

        // A purchase wins over the shortcut text, so a paid user never sees the premium pitch.
        if (Billing.isPurchased(this)) {
            statusView.setText("Premium is active.");
        } else if (action != null) {
            statusView.setText("\"" + action + "\" from the toolbar is part of premium. Premium also removes the ads.");
        } else {
            statusView.setText("Premium removes the ads.");
        }
        if (analytics != null) {
            analytics.logScreen(this, "Premium");
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Billing.purchase(BelievSpoke.this, new Billing.Callback() {
                    @Override
                    public void onResult(boolean purchased) {
                        showResult(purchased);
                    }
                });
            }
        });
    }

    private void showResult(boolean purchased) {
        // Every answer is written, so an unpaid answer also stores false.
        prefs.edit().putBoolean("isPurchased", purchased).apply();
        if (analytics != null) {
            analytics.logEvent(context, "Premium", "Purchase", purchased ? "Paid" : "Unpaid");
        }
        if (!purchased) {
            statusView.setText("The purchase did not go through. The app stays free.");
        } else if (action != null) {
            // The toolbar stored the action in "ExtraData"; the home screen opens it.
            startActivity(new Intent(this, EviquWickedl.class));
            // Closing here means back from the home screen does not return to the purchase screen
            // after the paid buy.
            finish();
        } else {
            statusView.setText("Thank you. Premium is active.");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
