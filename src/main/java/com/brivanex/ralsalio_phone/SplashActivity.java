/*
 * Full-screen intro of three pager pages, one image each, with three DotView indicators. Selecting
 * a page fills the matching dot with dot_solid and clears the others; the skip button records the
 * current version name under current_version_name and closes the activity. The first back press is
 * consumed, so the skip button is the way out.
 */
package com.brivanex.ralsalio_phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio_en_phone.R;
import com.drarerex.ralsalio_phone.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SplashActivity extends Activity {

	private ViewPager viewPager;

	private List<Integer> splashImages = new ArrayList<>();

	private Button skipButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		skipButton = findViewById(R.id.immediateExpBtn);

		// Added before the adapter is set, so the pager sees a count of 3.
		splashImages.add(R.mipmap.splash_01);
		splashImages.add(R.mipmap.splash_02);
		splashImages.add(R.mipmap.splash_03);


		viewPager = findViewById(R.id.viewPager);

		SplashViewPagerAdapter viewPagerAdapter = new SplashViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);

		firstDot = findViewById(R.id.dot_0);
		secondDot = findViewById(R.id.dot_2);
		thirdDot = findViewById(R.id.dot_4);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

				
			}

			@Override
			public void onPageSelected(int i) {
				// All dots are cleared first so only the selected page's dot is filled; positions
				// outside 0 to 2 leave all three clear.
				firstDot.setBackgroundResource(0);
				secondDot.setBackgroundResource(0);
				thirdDot.setBackgroundResource(0);
				switch (i) {
					case 0:
						firstDot.setBackgroundResource(R.drawable.dot_solid);
						break;
					case 1:
						secondDot.setBackgroundResource(R.drawable.dot_solid);
						break;
					case 2:
						thirdDot.setBackgroundResource(R.drawable.dot_solid);
						break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});


		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpUtil.putString2(SplashActivity.this,
						"current_version_name", UpdateUtil.getVersionName(SplashActivity.this));
				finish();
				System.gc();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial back press (repeat count 0) is swallowed; held-key repeats and other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	DotView firstDot;
	DotView secondDot;
	DotView thirdDot;

	private class SplashViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return splashImages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView stretched to fill the page with FIT_XY; it is also the
			// key object returned to the pager.
			ImageView ivSplash = new ImageView(container.getContext());
			ivSplash.setImageResource(splashImages.get(position));
			ivSplash.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(ivSplash);
			return ivSplash;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works as an identity test because instantiateItem returns the view itself.
			return view == object;
		}
	}
}
