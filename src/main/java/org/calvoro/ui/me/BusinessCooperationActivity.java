/*
 * Static business-cooperation screen. It sets localized labels and chooses the banner image by
 * language setting. The apply button opens a web page built from a URL pattern and the user's
 * phone number.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.discover.AppDetailActivity;

public class BusinessCooperationActivity extends BaseFragmentDialog implements View.OnClickListener{

	@Override
	public View createView(Context context) {
			fragmentView = View.inflate(getParentActivity(), R.layout.activity_business_layout, null);
			actionBar.setTitle(LocaleController.getString(R.string.BusinessCooperation));
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					if (id == -1) {
						finishFragment();
					}
				}
			});

			fragmentView.findViewById(R.id.btn_ok).setOnClickListener(this);

			setTextViewRes(R.id.ProjectZone,R.string.ProjectZone);
			setTextViewRes(R.id.ProjectDisplay,R.string.ProjectDisplay);
			setTextViewRes(R.id.ActivityZone,R.string.ActivityZone);
			setTextViewRes(R.id.Recommended,R.string.Recommended);
			setTextViewRes(R.id.RecommendedAPP,R.string.RecommendedAPP);
			setTextViewRes(R.id.PrecisionUserTraffic,R.string.PrecisionUserTraffic);
			setTextViewRes(R.id.CommunityRecommendation,R.string.CommunityRecommendation);
			setTextViewRes(R.id.OfficialContact,R.string.OfficialContact);
			setTextViewRes(R.id.btn_ok,R.string.ApplyNow);
			setTextViewRes(R.id.ApplyNowNotice,R.string.ApplyNowNotice);
			// Reads the stored language setting, defaulting to "zh" when none is stored.
			String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");
			
			ImageView banner = (ImageView)fragmentView.findViewById(R.id.banner);
			// Needs an exact match, so any other value gets the English banner, even one that only
			// contains "zh".
			if ("zh".equals(lang)) {
				banner.setBackgroundResource(R.drawable.banner_swhz);
			} else {
				banner.setBackgroundResource(R.drawable.banner_swhz_en);
			}
			return fragmentView;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// myPhone is substituted into the AppConfigs.BUSINESS_URL format string, and the
			// result opens in AppDetailActivity.
			AppDetailActivity fragment = new AppDetailActivity(String.format(AppConfigs.BUSINESS_URL, myPhone),true);
			 presentFragment(fragment);
		}
		
	}
}
