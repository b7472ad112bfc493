/*
 * Shows a dead-zone editor: three sliders set X, Y and diagonal percentages, and a custom view
 * draws the zone as a square, ellipse or rectangle over crossed axes. Values come in through
 * setupDeadzoneValues or updateDeadzoneValues, which only store them. onCreateView inflates the
 * layout, builds the controls, then calls initializeValues to push the stored values into the
 * sliders. Any slider change goes through sliderValueChanged, which redraws the view and updates
 * the number labels. The host context must implement OnFragmentInteractionListener.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.R;

public class DeadzoneFragment extends Fragment {

	SeekBar uiSeekBarX;
	SeekBar uiSeekBarY;
	SeekBar uiSeekBar45;

	TextView uiSeekBarXText;
	TextView uiSeekBarYText;
	TextView uiSeekBar45Text;

	ViewGroup uiView45;
	ViewGroup uiDisplayOuter;

	DeadzoneEditView uiViewDeadzone;

	private View mView;
	private OnFragmentInteractionListener mListener;

	/**
	 * Pending values held until initializeValues copies them into the sliders; the three bytes are
	 * percentages from 1 to 100.
	 */
	private int mInitialShape;
	private byte mInitialX;
	private byte mInitialY;
	private byte mInitial45;
	/**
	 * Holds the shape code 0, 2 or 4 that DeadzoneEditView expects, not the slider-side index 0 to
	 * 2.
	 */
	private byte mShape = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_deadzone_editor, container, false);
		// Must run before initializeValues, which reads the slider and view fields set here.
		initializeControls();
		initializeValues();
		return mView;
	}

	public DeadzoneFragment() {
	}

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

		// Fails fast at attach so the host's missing listener shows up at once rather than on
		// first use.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnConnectFragmentInteractionListener");
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDetach() {

		super.onDetach();
		mListener = null;
	}

	public class DeadzoneEditView extends View {

		/**
		 * Drawing index 0 to 2; -1 makes onDraw draw nothing until setupDeadzoneValues has run
		 * once.
		 */
		private int mIndexDeadzoneShape = -1;

		private float mCenterX = 0;
		private float mCenterY = 0;

		private float mAxisLeft = 0;
		private float mAxisRight = 0;
		private float mAxisTop = 0;
		private float mAxisBottom = 0;

		private float mZoneLeft = 0;
		private float mZoneRight = 0;
		private float mZoneTop = 0;
		private float mZoneBottom = 0;

		private float mDiagX = 0;
		private float mDiagY = 0;

		private RectF mRect = new RectF();

		public DeadzoneEditView(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Skips all drawing before the first setupDeadzoneValues, when no geometry exists yet.
			if (mIndexDeadzoneShape >= 0) {
				Paint paint = new Paint();
				paint.setStrokeWidth(2);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.STROKE);
				canvas.drawLine(mAxisLeft, mCenterY, mAxisRight, mCenterY, paint);
				canvas.drawLine(mCenterX, mAxisTop, mCenterX, mAxisBottom, paint);
				switch (mIndexDeadzoneShape) {
					case 0:
						// Shape 0 draws its square and inscribed ellipse dashed, plus a line from
						// the centre to the top-right axis corner that the diagonal handle sits
						// on.
						paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
						canvas.drawRect(mRect, paint);
						canvas.drawOval(mRect, paint);
						canvas.drawLine(mCenterX, mCenterY, mAxisRight, mAxisTop, paint);
						paint.setPathEffect(null);
						break;
					case 1:
						canvas.drawOval(mRect, paint);
						break;
					case 2:
						canvas.drawRect(mRect, paint);
						break;
				}
				// Handle radius is 4 dp converted to pixels, so handles keep the same physical
				// size across screen densities.
				float RADIUS = 4.0f * AppDimen.sCoeffDpToPixels;
				paint.setColor(getResources().getColor(R.color.appPrimary));
				paint.setStyle(Style.FILL_AND_STROKE);
				canvas.drawCircle(mZoneRight, mCenterY, RADIUS, paint);
				canvas.drawCircle(mCenterX, mZoneTop, RADIUS, paint);
				switch (mIndexDeadzoneShape) {
					case 0:
						canvas.drawCircle(mDiagX, mDiagY, RADIUS, paint);
						break;
				}
			}
		}

		/**
		 * Turns the stored shape code 0, 2 or 4 into drawing index 0, 1 or 2; unknown codes fall
		 * back to 0. The percentages scale against the view's measured size, so this must run
		 * after layout.
		 */
		void setupDeadzoneValues(byte shape, byte valueX, byte valueY, byte value45) {
			switch (shape) {
				default:
				case 0:
					mIndexDeadzoneShape = 0;
					break;
				case 2:
					mIndexDeadzoneShape = 1;
					break;
				case 4:
					mIndexDeadzoneShape = 2;
					break;
			}
			// Half the smaller side minus a 10 px margin per edge. For a 400 by 300 view: (300 -
			// 20) / 2 = 140, with the centre at (200, 150).
			float min_dim = 0;
			float width = getMeasuredWidth();
			float height = getMeasuredHeight();
			if (width < height) {
				min_dim = width - 20.0f;
			} else {
				min_dim = height - 20.0f;
			}
			min_dim /= 2.0f;
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			mAxisLeft = mCenterX - min_dim;
			mAxisRight = mCenterX + min_dim;
			mAxisTop = mCenterY - min_dim;
			mAxisBottom = mCenterY + min_dim;

			// A percentage of that half-extent. With valueX 50 and half-extent 140 the offset is
			// 70, so the zone spans x 130 to 270.
			float value = ((float) valueX / 100.0f) * min_dim;
			mZoneLeft = mCenterX - value;
			mZoneRight = mCenterX + value;

			value = ((float) valueY / 100.0f) * min_dim;
			mZoneTop = mCenterY - value;
			mZoneBottom = mCenterY + value;

			// The diagonal handle moves equally right and up from the centre, along the 45 degree
			// line drawn for shape 0.
			value = ((float) value45 / 100.0f) * min_dim;
			mDiagX = mCenterX + value;
			mDiagY = mCenterY - value;

			mRect = new RectF(mZoneLeft, mZoneTop, mZoneRight, mZoneBottom);

			invalidate();
		}

	}

	private void initializeControls() {

		uiView45 = mView.findViewById(R.id.deadzone_viewgroup_45);
		uiDisplayOuter = mView.findViewById(R.id.deadzone_viewgroup_display);
		// The edit view is built in code and stretched to fill the display container.
		uiViewDeadzone = new DeadzoneEditView(getContext());
		uiDisplayOuter.addView(uiViewDeadzone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		uiSeekBarX = mView.findViewById(R.id.deadzone_seekbar_x);
		uiSeekBarY = mView.findViewById(R.id.deadzone_seekbar_y);
		uiSeekBar45 = mView.findViewById(R.id.deadzone_seekbar_45);

		uiSeekBarXText = mView.findViewById(R.id.deadzone_seekbar_x_text);
		uiSeekBarYText = mView.findViewById(R.id.deadzone_seekbar_y_text);
		uiSeekBar45Text = mView.findViewById(R.id.deadzone_seekbar_45_text);

		// Progress 0 to 99 plus the tag offset of 1 gives values 1 to 100, which still fit the
		// byte casts used later.
		uiSeekBarX.setMax(99);
		uiSeekBarX.setTag(1);
		uiSeekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sliderValueChanged(uiSeekBarX);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		uiSeekBarY.setMax(99);
		uiSeekBarY.setTag(1);
		uiSeekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sliderValueChanged(uiSeekBarY);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		uiSeekBar45.setMax(99);
		uiSeekBar45.setTag(1);
		uiSeekBar45.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sliderValueChanged(uiSeekBar45);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	public void initializeValues() {

		// Subtracts the tag offset to turn a stored value back into slider progress; 50 becomes
		// progress 49.
		uiSeekBarX.setProgress(mInitialX - (Integer) uiSeekBarX.getTag());
		uiSeekBarY.setProgress(mInitialY - (Integer) uiSeekBarY.getTag());
		uiSeekBar45.setProgress(mInitial45 - (Integer) uiSeekBar45.getTag());

		updateDeadzoneShape(mInitialShape);
	}

	void updateDeadzoneShape(int shape) {

		// Maps slider-side index 0, 1, 2 to code 0, 2, 4. Only shape 0 shows the diagonal slider.
		// Other indexes leave mShape and visibility unchanged.
		switch (shape) {
			case 0:
				mShape = 0;
				uiView45.setVisibility(View.VISIBLE);
				break;
			case 1:
				mShape = 2;
				uiView45.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mShape = 4;
				uiView45.setVisibility(View.INVISIBLE);
				break;
		}
		final int valueX = uiSeekBarX.getProgress() + (Integer) uiSeekBarX.getTag();
		final int valueY = uiSeekBarY.getProgress() + (Integer) uiSeekBarY.getTag();
		final int value45 = uiSeekBar45.getProgress() + (Integer) uiSeekBar45.getTag();

		// Posted so that it runs after the view is measured; otherwise the width and height read
		// in setupDeadzoneValues could still be zero.
		uiViewDeadzone.post(new Runnable() {
			public void run() {
				uiViewDeadzone.setupDeadzoneValues(mShape, (byte) valueX, (byte) valueY, (byte) value45);
			}
		});
	}

	/**
	 * Only stores the values; nothing on screen changes until initializeValues runs.
	 */
	void setupDeadzoneValues(int shape, byte valueX, byte valueY, byte value45) {

		mInitialShape = shape;
		mInitialX = valueX;
		mInitialY = valueY;
		mInitial45 = value45;
	}

	void updateDeadzoneValues(int shape, byte valueX, byte valueY, byte value45) {

		mInitialShape = shape;
		mInitialX = valueX;
		mInitialY = valueY;
		mInitial45 = value45;
	}

	/**
	 * Reads all three sliders, not just the sender, so the view always gets a consistent set. The
	 * call runs at once rather than being posted, so it uses whatever size the view has at that
	 * moment.
	 */
	void sliderValueChanged(SeekBar sender) {

		final int valueX = uiSeekBarX.getProgress() + (Integer) uiSeekBarX.getTag();
		final int valueY = uiSeekBarY.getProgress() + (Integer) uiSeekBarY.getTag();
		final int value45 = uiSeekBar45.getProgress() + (Integer) uiSeekBar45.getTag();

		uiViewDeadzone.setupDeadzoneValues(mShape, (byte) valueX, (byte) valueY, (byte) value45);

		uiSeekBarXText.setText(String.format("%d", valueX));
		uiSeekBarYText.setText(String.format("%d", valueY));
		uiSeekBar45Text.setText(String.format("%d", value45));
	}
}
