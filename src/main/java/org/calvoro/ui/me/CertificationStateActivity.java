/*
 * Shows the identity-verification status screen on the fragment stack. The constructor argument
 * picks one of two versions of the same layout. State 7 shows the red rejection text, hides both
 * patience lines, and turns the confirm button into a link to the feedback screen. Any other state
 * shows the under-review text, and the button simply closes the screen.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;

public class CertificationStateActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * The no-argument constructor leaves this at 1, which takes the under-review branch.
     */
    private int cerState = 1;

    public CertificationStateActivity() {
    }

    public CertificationStateActivity(int cerState) {
        this.cerState = cerState;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_certification_state,
                null);

        actionBar.setTitle(LocaleController.getString(R.string.Identification));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled, and it closes the screen; any other id does nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        findViewById(R.id.btn_sure).setOnClickListener(this);

        if (cerState == 7) {
            //未通过提示客服
            setTextViewRes(R.id.UnderReview2, R.string.cer_state_7);
            ((TextView) findViewById(R.id.UnderReview2)).setTextColor(Color.parseColor("#FB362F"));
            findViewById(R.id.PleaseBePatient).setVisibility(View.GONE);
            findViewById(R.id.PleaseBePatient2).setVisibility(View.GONE);

            setTextViewRes(R.id.btn_sure, R.string.contact_customer_service);

        } else {
            setTextViewRes(R.id.UnderReview2, R.string.UnderReview2);
            setTextViewRes(R.id.PleaseBePatient, R.string.PleaseBePatient);
            setTextViewRes(R.id.PleaseBePatient2, R.string.PleaseBePatient2);

            setTextViewRes(R.id.btn_sure, R.string.get_it);
        }

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            // createView relabels this button with the same cerState test, so the click action has
            // to branch on the same value to match its label.
            if (cerState == 7) {
                FeedbackActivity.toActivity(this);
            } else {
                finishFragment();
            }
        }
    }
}
