/*
 * Shows a four-card onboarding guide until the user finishes it once, and otherwise forwards
 * straight to MainActivity. The state lives in a boolean "guide_show" in the private "setting"
 * preferences. onCreate reads it and skips the cards when it is true. onFinishButtonPressed sets
 * it to true, then opens MainActivity.
 */
package ir.ralrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;

import ir.ralrania.app.R;

import java.util.ArrayList;
import java.util.List;

public class GuideStartPageActivity extends AhoyOnboarderActivity {
	/**
	 * Assigned at the start of onCreate, before the finish button can exist, so
	 * onFinishButtonPressed can rely on it.
	 */
	private SharedPreferences preferences;

	@Override
	public void onFinishButtonPressed() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("guide_show", true);
		// apply writes to disk asynchronously, but the in-memory value is already true, so the
		// next onCreate in this process reads true.
		editor.apply();
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the guide from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

		// setNavigationBarColor exists only from API 21, so older devices keep their default bar
		// colour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
		}

		if (!preferences.getBoolean("guide_show", false)) {

			Typeface iranFontLight = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Light.ttf");
			// The typeface is handed to the onboarder before the pages are set.
			setFont(iranFontLight);

			AhoyOnboarderCard onboarder1 = new AhoyOnboarderCard(getString(R.string.ahoy_title_1), getString(R.string.ahoy_text_1), R.drawable.archivequestions);
			// These setters take colour resource ids, not resolved colour values.
			onboarder1.setBackgroundColor(R.color.black_transparent);
			onboarder1.setTitleColor(R.color.white);
			onboarder1.setDescriptionColor(R.color.grey_200);

			AhoyOnboarderCard onboarder2 = new AhoyOnboarderCard(getString(R.string.ahoy_title_2), getString(R.string.ahoy_text_2), R.drawable.all_news);
			onboarder2.setBackgroundColor(R.color.black_transparent);
			onboarder2.setTitleColor(R.color.white);
			onboarder2.setDescriptionColor(R.color.grey_200);

			AhoyOnboarderCard onboarder3 = new AhoyOnboarderCard(getString(R.string.ahoy_title_3), getString(R.string.ahoy_text_3), R.drawable.planning);
			onboarder3.setBackgroundColor(R.color.black_transparent);
			onboarder3.setTitleColor(R.color.white);
			onboarder3.setDescriptionColor(R.color.grey_200);

			AhoyOnboarderCard onboarder4 = new AhoyOnboarderCard(getString(R.string.ahoy_title_4), getString(R.string.ahoy_text_4), R.drawable.dollar);
			onboarder4.setBackgroundColor(R.color.black_transparent);
			onboarder4.setTitleColor(R.color.white);
			onboarder4.setDescriptionColor(R.color.grey_200);

			List<AhoyOnboarderCard> pages = new ArrayList<>();
			pages.add(onboarder1);
			pages.add(onboarder2);
			pages.add(onboarder3);
			pages.add(onboarder4);

			// Cards appear in list order, so the guide runs from onboarder1 to onboarder4.
			setOnboardPages(pages);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setFinishButtonDrawableStyle(ContextCompat.getDrawable(this, R.drawable.rounded_button));
			}
			// Devices above API 18 get the library's gradient background; API 18 and below get the
			// translate drawable instead.
			if (Build.VERSION.SDK_INT > 18) {
				setGradientBackground();
			}else {
				setGradientBackground(R.drawable.translate);
			}



			showNavigationControls(true);

		} else {
			// Returning users skip building any cards and go straight to the main screen.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}

	}
}
