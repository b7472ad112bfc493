/*
 * Shows a paged guide through a ViewPager whose adapter builds one ItemView per page. Each page
 * shows its page number and a WebView that loads a language-specific HTML page from the app
 * assets. Touches on the surrounding container are forwarded to the pager. The pager's scroller is
 * swapped by reflection so page changes animate with a fixed duration. The host activity must
 * implement OnFragmentInteractionListener.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;

import java.lang.reflect.Field;

public class GuideFragment extends Fragment implements ViewPager.OnPageChangeListener
{
	private final Manager mManager = Manager.getInstance();
	// controls
	private OnFragmentInteractionListener mListener;
	private View mView;
	private ViewPager uiViewPager;
	private ViewGroup uiContainer;
	private ViewPagerAdapter mAdapter;
	private FixedSpeedScroller mScroller;
	// data
	private final static String[] sPageFileNames = {"guide_page1", "guide_page2", "guide_page3", "guide_page4"};
	/**
	 * Last page index reported by onPageScrolled.
	 */
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_guide, container, false);
		initializeControls();
		initializeValues();
		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	private void initializeControls()
	{
		uiViewPager = (ViewPager) mView.findViewById(R.id.viewpager_guide);
		uiContainer = (ViewGroup) mView.findViewById(R.id.viewgroup_guide_container);
		uiContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Forwarding lets swipes anywhere in the container drive the pager, not just
				// swipes over the pager's own bounds.
				return uiViewPager.dispatchTouchEvent(motionEvent);
			}
		});
		mAdapter = new ViewPagerAdapter();
		uiViewPager.setAdapter(mAdapter);
		// Keeps up to two pages on each side alive, so from the second or third page all four
		// pages stay loaded.
		uiViewPager.setOffscreenPageLimit(2);
		uiViewPager.addOnPageChangeListener(this);
		// Sets the transition duration to 250, provided the reflection in setViewPagerSpeed
		// succeeds.
		setViewPagerSpeed(250);
	}

	private void initializeValues()
	{
		MainActivity.sMainActivity.setTopBarTitle(R.string.text_guide_name);
	}

	class ItemView extends RelativeLayout
	{
		TextView uiTextViewItem;
		WebView uiWebViewItem;
		int mIndex;

		public ItemView(Context context)
		{
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating into this layout makes the page's views children of the ItemView, so the
			// findViewById calls below find them.
			inflater.inflate(R.layout.pager_item_guide, this);
			uiTextViewItem = (TextView) findViewById(R.id.guide_textview_pager_item);
			uiWebViewItem = (WebView) findViewById(R.id.guide_webview_pager_item);
		}
	}

	class ViewPagerAdapter extends RecyclerPagerAdapter
	{
		int mPositionChanged = -1;

		@Override
		public View getView(int position, View convertView, ViewGroup container)
		{
			// A recycled page is reused as is; only its number text and URL are reset.
			ItemView itemView = (ItemView) convertView;
			if (itemView == null)
			{
				itemView = new ItemView(container.getContext());
			}

			// number
			itemView.uiTextViewItem.setText(String.format("%d", position + 1));
			// page
			String strLanguageCode = CustomPickerView.sResources.getString(R.string.text_language_code);
			// With language code C, position 0 loads guide/C/guide_page1_C.html under the asset
			// root.
			String filename =String.format("file:///android_asset/guide/%s/guide_page%d_%s.html",
					strLanguageCode, position + 1, strLanguageCode);
			itemView.uiWebViewItem.loadUrl(filename);
			return itemView;
		}

		@Override
		public int getCount()
		{
			return sPageFileNames.length;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Defers to the superclass unless the page's mIndex matches mPositionChanged. In that
			// case it returns that index once and resets the marker to -1.
			int result = super.getItemPosition(object);
			ItemView itemView = (ItemView) object;
			if (itemView.mIndex == mPositionChanged)
			{
				result = itemView.mIndex;
				mPositionChanged = -1;
			}
			return result;
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mPosition = position;
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	public void onPageSelected(int position)
	{
	}

	/**
	 * Replaces ViewPager's private mScroller field with a FixedSpeedScroller that uses an
	 * accelerating interpolator. If the field is missing or inaccessible, the exceptions are
	 * swallowed and the default scroller stays in place.
	 */
	private void setViewPagerSpeed(int speed)
	{
		try
		{
			Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
			mScrollerField.setAccessible(true);
			mScroller = new FixedSpeedScroller(getContext(),
					new AccelerateInterpolator());
			mScrollerField.set(uiViewPager, mScroller);
			// The duration is applied after the scroller is installed, on the instance kept in
			// mScroller.
			mScroller.setFixedDuration(speed);
		}
		catch (NoSuchFieldException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
	}
}
