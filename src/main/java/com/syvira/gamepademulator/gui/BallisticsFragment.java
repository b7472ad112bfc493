/*
 * Shows an editable curve of 24 nodes, each holding a value from 0 to 127, drawn either as a free
 * polyline, a straight line or a smoothed Bezier curve through 3 or 5 control nodes. Node views
 * are small squares placed by hand over the curve view, and their centre Y in pixels is the stored
 * value, with 0 at the bottom and 127 at the top. Touches select or drag a node, or tap the
 * stepper arrows around it, and each move is pushed to the visible curve view. Values go in
 * through setupCurveValues or resetCurveValues and are applied by initializeValues once the layout
 * is measured. saveCurveValues first fills in the hidden nodes from the line or the drawn Bezier,
 * then reads every node back as a byte.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Ballistics;

/**
 * Also serves as the touch listener of its own root view, so every gesture inside the editor
 * reaches onTouch.
 */
public class BallisticsFragment extends Fragment implements View.OnTouchListener
{
	/**
	 * Top of the value range. Values run from 0 to 127, and the area's height is split into 127
	 * steps.
	 */
	static final byte MAX_VALUE = (byte)127;
	static final int NUM_OF_NODES = 24;
	
	static final int SHAPE_CUSTOM = 0;
	static final int SHAPE_LINE = 1;
	static final int SHAPE_BEIZER_3V = 2;
	static final int SHAPE_BEIZER_3A = 3;
	static final int SHAPE_BEIZER_5M = 4;
	static final int SHAPE_BEIZER_5S = 5;
	static final int SHAPE_BEIZER_MAX = 6;
	
	private static final int POS_FIRST = 0;
	private static final int POS_LAST = NUM_OF_NODES - 1;
	/**
	 * Index 11 is the centre control node for both Bezier shapes.
	 */
	private static final int POS_MIDDLE = NUM_OF_NODES / 2 - 1;
	private static final int POS_MID_1 = 6;
	private static final int POS_MID_2 = 16;

	// UI related
	private ViewGroup uiViewGroupInner;
	private ViewGroup uiViewGroupCurves;
	private ViewGroup uiViewGroupNodes;
	private ViewGroup uiViewGroupStepper;
	private TextView uiTextViewNodeValue;

	// UI elements
	private BallisticsLineView uiViewLine;  // Line
	private BallisticsBeizerView uiViewBeizer;	// Beizer
	private BallisticsCustomView uiViewCustom;  // Custom

	private BallisticsNodeView[] mNodes = new BallisticsNodeView[NUM_OF_NODES];
	private BallisticsNodeView[] mLineNodes = new BallisticsNodeView[2];
	private BallisticsNodeView[] mBeizer3Nodes = new BallisticsNodeView[3];
	private BallisticsNodeView[] mBeizer5Nodes = new BallisticsNodeView[5];
	private BallisticsNodeView[] mCustomNodes = new BallisticsNodeView[NUM_OF_NODES];
	private BallisticsNodeView mSelectedNode = null;
	private BallisticsNodeView mDraggingNode = null;
	
	/**
	 * Values staged by setupCurveValues or resetCurveValues. They take effect only when
	 * initializeValues copies them into the working fields.
	 */
	private byte[] mInitialPositions = new byte[NUM_OF_NODES];  // Positions (internal)
	private int mInitialShape;

	private int mShape = SHAPE_CUSTOM;			// Shape (internal)

	private byte[] mPositions = new byte[NUM_OF_NODES];  // Positions (internal)

	/**
	 * Pixel size of one node column and of one value unit. These stay 0 until calculateCurveSteps
	 * sees a measured width, and several methods treat 0 as "not laid out yet".
	 */
	private float mStepX = 0;
	private float mStepY = 0;
	private float mMinX = 0;  // Minimum X value (absolute)
	private float mMaxX = 0;  // Maximum X value (absolute)
	private float mMinY = 0;  // Minimum Y value (absolute)
	private float mMaxY = 0;  // Maximum Y value (absolute)
	/**
	 * Set once the user or changeCurveShape has changed the curve, so later layout passes stop
	 * resetting the nodes to the staged values.
	 */
	private boolean mIsMoved;
	/**
	 * Left and top of the curves group. Node centre coordinates are measured from here.
	 */
	private int mOriginX = 0;  // Left side in pixels
	private int mOriginY = 0;  // Top side in pixels
	/**
	 * Offset of the inner group. Subtracting it moves touch coordinates into the space that the
	 * hit rects use.
	 */
	private int mMarginLeft;
	private int mMarginTop;

	private static final int ARROW_HEIGHT = (int)(AppDimen.sCoeffDpToPixels * 30);
	private float mDownX;
	private float mDownY;
	/**
	 * Gap between the touch Y and the node centre at touch-down. Subtracting it on each move keeps
	 * the node from jumping under the finger.
	 */
	private float mDeltaY = 0;
	/**
	 * How far the stepper reaches above and below the node square. It starts at one arrow height
	 * and is replaced after layout.
	 */
	private int mStepperYOffset = ARROW_HEIGHT;
	
	private boolean mIsEditable = true;

	private OnFragmentInteractionListener mListener;  // Event processor
	private View mView;  // Current view

	// Required to properly create
	public BallisticsFragment()
	{
		// Required empty public constructor
	}

	/**
	 * initializeControls must run before initializeValues, because the latter uses the views it
	 * creates. mIsEditable is read here, so setupEditable has to be called before the view is
	 * created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_ballistics_editor, container, false);

		initializeControls();
		initializeValues();
		
		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The host must implement the listener, or attaching fails with a RuntimeException.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener)context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnConnectFragmentInteractionListener");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * Touch-down first checks the stepper around the selected node, then any visible node, and
	 * otherwise clears the selection. Touch-move drags the node taken at touch-down. Touch-up
	 * hands interception back to the parent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		final int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			// Converted to the inner group's space so the comparisons with the hit rects line up.
			float x = event.getX() - mMarginLeft;
			float y = event.getY() - mMarginTop;

			int xInt = (int)x;
			int yInt = (int)y;

			Rect rect = new Rect();
			
			// Check if Stepper was clicked
			if (mSelectedNode != null) {
				uiViewGroupStepper.getHitRect(rect);

				if (rect.contains(xInt, yInt)) {
					mSelectedNode.getHitRect(rect);

					// Inside the stepper, only the node square itself starts a drag. A tap on an
					// arrow alone moves the node by one step.
					if (rect.contains(xInt, yInt)) {
						mDraggingNode = mSelectedNode;
						mDeltaY = yInt - mSelectedNode.getCenterY();  // Save Y difference for drag/move to avoid jumping
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else
						mDraggingNode = null;

					float ySelect = mSelectedNode.getCenterY();

					// The top and bottom arrow-height bands are the arrows, and the middle band
					// leaves Y unchanged. Going up lowers the pixel Y by mStepY, which raises the
					// value by one.
					if (yInt < uiViewGroupStepper.getTop() + ARROW_HEIGHT) {
						ySelect -= mStepY;  // Up
					} else if (yInt > uiViewGroupStepper.getBottom() - ARROW_HEIGHT) {
						ySelect += mStepY;  // Down
					}

					if (ySelect > mMaxY)
						ySelect = mMaxY;
					else if (ySelect < mMinY)
						ySelect = mMinY;

					// The stepper is moved and the curve is redrawn only when the clamp left a
					// real change.
					if (ySelect != mSelectedNode.getCenterY()) {
						mSelectedNode.setCenterY(ySelect);
						updateUIPoint((Integer)mSelectedNode.getTag());
						mIsMoved = true;

						moveStepper();
					}

					return true;
				}
			}

			// Looking for Selected (clicked) Node
			for (int cnt = 0; cnt < mNodes.length; cnt++) {
				if (mNodes[cnt].getVisibility() == View.VISIBLE) {
					mNodes[cnt].getHitRect(rect);

					if (rect.contains(xInt, yInt)) {
						mSelectedNode = mNodes[cnt];

						v.getParent().requestDisallowInterceptTouchEvent(true);

						mDownX = xInt;
						mDownY = yInt;

						mDeltaY = mDownY - mSelectedNode.getCenterY();  // Save Y difference for drag/move to avoid jumping
						mDraggingNode = mSelectedNode;

						moveStepper();

						return true;
					}
				}
			}

			// A miss clears both selection and drag and hides the stepper. Returning false leaves
			// the gesture to the parent.
			mSelectedNode = null;
			mDraggingNode = null;
			moveStepper();

			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mDraggingNode != null) {
				float x = event.getX() - mMarginLeft;
				float y = event.getY() - mMarginTop;

				y -= mDeltaY;

				if (y > mMaxY)
					y = mMaxY;
				else if (y < mMinY)
					y = mMinY;

				// Only the free shape lets X matter. Dragging sideways passes the selection to the
				// next node, so a sweep can shape several nodes in one gesture.
				if (mShape == SHAPE_CUSTOM) {
					if (x > mMaxX)
						x = mMaxX;
					else if (x < mMinX)
						x = mMinX;

					// With mStepX 10 and the node at X 50, a finger at 44 or less picks the left
					// neighbour, and a finger at 56 or more picks the right one. mDraggingNode
					// keeps the first node, while the Y goes to the newly selected one.
					float x0 = mSelectedNode.getCenterX();

					// Switching selection to the neighbour node once moved by about one step
					if (x <= x0 - mStepX + 4.0f)
						mSelectedNode = mNodes[(Integer)mSelectedNode.getTag() - 1];
					else if (x >= x0 + mStepX - 4.0f)
						mSelectedNode = mNodes[(Integer)mSelectedNode.getTag() + 1];
				}

				if (y != mSelectedNode.getCenterY()) {
					mSelectedNode.setCenterY(y);
					updateUIPoint((Integer)mSelectedNode.getTag());
				}

				mIsMoved = true;

				moveStepper();
				
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// On release the parent may intercept again. The event is not consumed.
			v.getParent().requestDisallowInterceptTouchEvent(false);
		}

		return false;
	}
	
	/**
	 * Only takes effect when called before onCreateView, because initializeControls reads the flag
	 * there.
	 */
	public void setupEditable(final boolean isEditable)
	{
		mIsEditable = isEditable;
	}

	private void initializeControls()
	{
		uiViewGroupInner = mView.findViewById(R.id.ballistics_viewgroup_inner);
		uiViewGroupCurves = mView.findViewById(R.id.ballistics_viewgroup_curves);
		uiViewGroupNodes = mView.findViewById(R.id.ballistics_viewgroup_nodes);
		uiViewGroupStepper = mView.findViewById(R.id.ballistics_viewgroup_stepper);
		uiTextViewNodeValue = mView.findViewById(R.id.ballistics_textview_value);

		uiViewLine = new BallisticsLineView(getContext());
		uiViewGroupCurves.addView(uiViewLine, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		uiViewBeizer = new BallisticsBeizerView(getContext());
		uiViewGroupCurves.addView(uiViewBeizer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		uiViewCustom = new BallisticsCustomView(getContext());
		uiViewGroupCurves.addView(uiViewCustom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Each node's tag is its index 0 to 23. The neighbour switch and updateUIPoint read it
		// back.
		for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
			mNodes[cnt] = new BallisticsNodeView(getContext());
			BallisticsNodeView node = mNodes[cnt];
			node.setTag(cnt);

			node.setVisibility(View.INVISIBLE);
			uiViewGroupNodes.addView(node);

			mCustomNodes[cnt] = node;
		}

		// The shape arrays hold the same view objects as mNodes, so moving a control node moves
		// that entry in mNodes as well.
		mLineNodes[0] = mNodes[POS_FIRST];
		mLineNodes[1] = mNodes[POS_LAST];
		mBeizer3Nodes[0] = mNodes[POS_FIRST];
		mBeizer3Nodes[1] = mNodes[POS_MIDDLE];
		mBeizer3Nodes[2] = mNodes[POS_LAST];
		mBeizer5Nodes[0] = mNodes[POS_FIRST];
		mBeizer5Nodes[1] = mNodes[POS_MID_1];
		mBeizer5Nodes[2] = mNodes[POS_MIDDLE];
		mBeizer5Nodes[3] = mNodes[POS_MID_2];
		mBeizer5Nodes[4] = mNodes[POS_LAST];

		// All curves stay hidden until updateUIShape picks one.
		uiViewLine.setVisibility(View.INVISIBLE);
		uiViewBeizer.setVisibility(View.INVISIBLE);
		uiViewCustom.setVisibility(View.INVISIBLE);

		// Delivering all events to ourselves
		if (mIsEditable) {
			mView.setClickable(true);
			mView.setOnTouchListener(this);

			mView.setPadding(0, (int)(AppDimen.sCoeffDpToPixels  * 40),
					0, (int)(AppDimen.sCoeffDpToPixels  * 15));
		}
	}

	/**
	 * Resets the working shape and values to the staged ones and clears mIsMoved. If the sizes are
	 * already known, the nodes and curve are rebuilt at once.
	 */
	public void initializeValues()
	{
		mShape = mInitialShape;
		System.arraycopy(mInitialPositions, 0, mPositions, 0, NUM_OF_NODES);
		mIsMoved = false;

		if (mStepX != 0) {
			calculateCurveSteps();

			setupNodes(mShape);

			updateUIShape(mShape);
		}

		// Calculating steps as soon as possible
		if (uiViewGroupNodes != null) {
			// Runs on every layout pass until the curve is changed, so an untouched curve keeps
			// following size changes. After an edit, layout passes no longer overwrite it.
			uiViewGroupNodes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					if (!mIsMoved) {
						calculateCurveSteps();

						setupNodes(mShape);

						updateUIShape(mShape);
					}
				}
			});
		}
	}
	
	/**
	 * Copies the first 24 bytes, so positions must have at least that many. Nothing is shown until
	 * initializeValues runs.
	 */
	void setupCurveValues(final int shape, byte[] positions)
	{
		mInitialShape = shape;
		System.arraycopy(positions, 0, mInitialPositions, 0, NUM_OF_NODES);

		mIsMoved = false;
	}
	
	void resetCurveValues()
	{
		mInitialShape = SHAPE_LINE;

		// Default values shown as a line. Ballistics.DEFAULT_POINTS must hold at least 24 entries.
		System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mInitialPositions, 0, NUM_OF_NODES);
		mIsMoved = false;
	}
	
	/**
	 * Only sets the field. Nodes, visibility and curve views are not updated here.
	 */
	void updateCurveShape(final int shape)
	{
		mShape = shape;
	}
	
	/**
	 * Works only once mStepY is known. Before that, mapCurve is left as it was and only the shape
	 * is returned. mapCurve needs room for 24 bytes.
	 */
	int saveCurveValues(byte[] mapCurve)
	{
		if (mStepY != 0) {
			// Hidden nodes of the line and Bezier shapes get their Y values first, so all 24
			// values follow the drawn curve.
			calculateCurveNodes();

			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				// With height 254, mStepY is 2, so a centre at Y 50 gives step 25 and value 127 -
				// 25 = 102. A centre at the bottom gives step 127 and is stored as 0.
				byte position = (byte)Math.round((mNodes[cnt].getCenterY() - mMinY) / mStepY);

				if (position < MAX_VALUE)
					mPositions[cnt] = (byte)(MAX_VALUE - position);
				else
					mPositions[cnt] = 0;
			}
			
			System.arraycopy(mPositions, 0, mapCurve, 0, NUM_OF_NODES);
		}

		int shape = mShape;
		
		// Special Shape processing
		if (mShape == SHAPE_LINE) {
			// A line running from 0 at the first node to 127 at the last node is reported as shape
			// -1 instead of SHAPE_LINE.
			if (mapCurve[0] == 0 && mapCurve[NUM_OF_NODES - 1] == MAX_VALUE)
				shape = -1;
		}
		
		return shape;
	}

	/**
	 * Any new shape starts from a rising diagonal, value 0 to 127. Bezier shapes then have their
	 * inner control nodes moved to preset heights.
	 */
	void changeCurveShape(final int shape)
	{
		if (mShape != shape) {
			if (mStepX == 0)
				calculateCurveSteps();

			// calculateCurveNodes interpolates only while mShape is the line, so the shape is
			// switched to line briefly to spread all 24 nodes along the diagonal.
			mShape = SHAPE_LINE;

			// Bottom of the area is value 0 and the top is value 127.
			mLineNodes[0].setCenterY(mMaxY);
			mLineNodes[1].setCenterY(0);

			calculateCurveNodes();

			mShape = shape;

			switch (mShape) {
			case SHAPE_BEIZER_3V:
				// Heights are fractions of the area, measured from the top. Four fifths down is
				// about value 25 and one fifth down is about value 102. The 5-node shapes place
				// their inner nodes at 5/8, 1/2 and 3/8, or at 7/8, 1/2 and 1/8.
				mBeizer3Nodes[1].setCenterY((mMaxY * 4) / 5);
				break;
			case SHAPE_BEIZER_3A:
				mBeizer3Nodes[1].setCenterY(mMaxY / 5);
				break;
			case SHAPE_BEIZER_5M:
				mBeizer5Nodes[1].setCenterY((mMaxY * 5) / 8);
				mBeizer5Nodes[2].setCenterY(mMaxY / 2);
				mBeizer5Nodes[3].setCenterY((mMaxY * 3) / 8);
				break;
			case SHAPE_BEIZER_5S:
				mBeizer5Nodes[1].setCenterY((mMaxY * 7) / 8);
				mBeizer5Nodes[2].setCenterY(mMaxY / 2);
				mBeizer5Nodes[3].setCenterY((mMaxY * 1) / 8);
				break;
			default:
				break;
			}

			setupNodes(mShape);

			updateUIShape(mShape);

			// Marks the curve as changed, so the layout listener will not put the staged values
			// back.
			mIsMoved = true;
		}
	}

	private void calculateCurveSteps()
	{
		// A width of 0 means the view is not measured yet, and nothing is changed.
		float width = uiViewGroupCurves.getMeasuredWidth();

		if (width != 0) {
			mMarginLeft = uiViewGroupInner.getLeft();  // Margin is known only after layout
			mMarginTop = uiViewGroupInner.getTop();

			// Calculating Y Stepper offset
			mStepperYOffset = uiViewGroupStepper.getMeasuredHeight() / 2 - mNodes[0].HALF_SIZE;

			float height = uiViewGroupCurves.getMeasuredHeight();

			// 24 nodes span 23 gaps across the width, and 127 steps fill the height. For example,
			// width 230 gives mStepX 10 and height 254 gives mStepY 2.
			float stepX = width / (float)(NUM_OF_NODES - 1);
			float stepY = height / (float)MAX_VALUE;

			mStepX = stepX;
			mStepY = stepY;

			mOriginX = uiViewGroupCurves.getLeft();  // View Left margin
			mOriginY = uiViewGroupCurves.getTop();

			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {  // Moving nodes to the exact positions
				// Converts each stored value to a centre. With mStepY 2, value 127 sits at Y 0 and
				// value 0 sits at Y 254.
				mNodes[cnt].moveTo(mStepX * cnt, mStepY * (MAX_VALUE - mPositions[cnt]));
			}

			// Clamp range for drags and the stepper, as centre coordinates within the curves area.
			mMinX = 0;
			mMaxX = width;
			mMinY = 0;
			mMaxY = height;
		}
	}

	// Method calculates coordinates for the points for Line or Beizer Shapes
	private void calculateCurveNodes()
	{
		// Fills in the Y of nodes that do not control the current shape. The free shape needs
		// nothing, because every node is its own value.
		switch (mShape) {
		case SHAPE_LINE:
			// Linear interpolation. With the first node at 254 and the last at 0, step is -254/23,
			// so node 1 sits near 243.
			float step = (mNodes[POS_LAST].getCenterY() - mNodes[POS_FIRST].getCenterY()) / (float)(NUM_OF_NODES - 1);

			for (int cnt = POS_FIRST + 1; cnt < POS_LAST; cnt++)
				mNodes[cnt].setCenterY(mNodes[POS_FIRST].getCenterY() + cnt * step);

			break;
		case SHAPE_BEIZER_3V:
		case SHAPE_BEIZER_3A:
		case SHAPE_BEIZER_5M:
		case SHAPE_BEIZER_5S:
			for (int cnt = POS_FIRST + 1; cnt < POS_LAST; cnt++) {
				// Hidden nodes take the Y last stored by the Bezier view's onDraw. They follow the
				// curve only after it has been drawn at least once.
				if (mNodes[cnt].getVisibility() != View.VISIBLE)
					mNodes[cnt].setCenterY(uiViewBeizer.mBeizerArrayY[cnt]);
			}

			break;
		default:
			break;
		}
	}

	private void setupNodes(final int shape)
	{
		// Hidden here. moveStepper shows it again when a node is selected.
		uiViewGroupStepper.setVisibility(View.INVISIBLE);

		float[] xValues = new float[NUM_OF_NODES];
		float[] yValues = new float[NUM_OF_NODES];

		switch (shape) {
		case SHAPE_LINE:
			xValues[0] = mLineNodes[0].getCenterX();
			yValues[0] = mLineNodes[0].getCenterY();
			xValues[1] = mLineNodes[1].getCenterX();
			yValues[1] = mLineNodes[1].getCenterY();

			uiViewLine.updatePath(xValues, yValues);
			break;
		case SHAPE_BEIZER_3V:
		case SHAPE_BEIZER_3A:
			// mTotal must be set before updatePath, because the control-point loop and onDraw use
			// it to count segments.
			uiViewBeizer.mTotal = 3;
			
			for (int cnt = 0; cnt < uiViewBeizer.mTotal; cnt++) {
				xValues[cnt] = mBeizer3Nodes[cnt].getCenterX();
				yValues[cnt] = mBeizer3Nodes[cnt].getCenterY();
			}

			uiViewBeizer.updatePath(xValues, yValues, 0, 2);
			break;
		case SHAPE_BEIZER_5M:
		case SHAPE_BEIZER_5S:
			uiViewBeizer.mTotal = 5;
			
			for (int cnt = 0; cnt < 5; cnt++) {
				xValues[cnt] = mBeizer5Nodes[cnt].getCenterX();
				yValues[cnt] = mBeizer5Nodes[cnt].getCenterY();
			}
			
			uiViewBeizer.updatePath(xValues, yValues, 0, 4);
			break;
		default:
			// The free shape passes all 24 node centres to the polyline.
			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				xValues[cnt] = mCustomNodes[cnt].getCenterX();
				yValues[cnt] = mCustomNodes[cnt].getCenterY();
			}
			
			uiViewCustom.updatePath(xValues, yValues, 0, NUM_OF_NODES - 1);
			break;
		}
	}

	/**
	 * Shows only the nodes that control the given shape, plus its curve view. Every node is shown
	 * for the free shape.
	 */
	private void updateUIShape(final int shape)
	{
		switch (shape) {
		case SHAPE_LINE:
			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				if (cnt == POS_FIRST || cnt == POS_LAST)
					mNodes[cnt].setVisibility(View.VISIBLE);
				else
					mNodes[cnt].setVisibility(View.INVISIBLE);
			}

			uiViewLine.setVisibility(View.VISIBLE);
			uiViewBeizer.setVisibility(View.INVISIBLE);
			uiViewCustom.setVisibility(View.INVISIBLE);

			break;
		case SHAPE_BEIZER_3V:
		case SHAPE_BEIZER_3A:
			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				if (cnt == POS_FIRST || cnt == POS_MIDDLE || cnt == POS_LAST)
					mNodes[cnt].setVisibility(View.VISIBLE);
				else
					mNodes[cnt].setVisibility(View.INVISIBLE);
			}

			uiViewLine.setVisibility(View.INVISIBLE);
			uiViewBeizer.setVisibility(View.VISIBLE);
			uiViewCustom.setVisibility(View.INVISIBLE);

			break;
		case SHAPE_BEIZER_5M:
		case SHAPE_BEIZER_5S:
			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				if (cnt == POS_FIRST || cnt == POS_LAST
						|| cnt == POS_MIDDLE || cnt == POS_MID_1 || cnt == POS_MID_2)
					mNodes[cnt].setVisibility(View.VISIBLE);
				else
					mNodes[cnt].setVisibility(View.INVISIBLE);
			}

			uiViewLine.setVisibility(View.INVISIBLE);
			uiViewBeizer.setVisibility(View.VISIBLE);
			uiViewCustom.setVisibility(View.INVISIBLE);

			break;
		default:
			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++) {
				mNodes[cnt].setVisibility(View.VISIBLE);
			}

			uiViewLine.setVisibility(View.INVISIBLE);
			uiViewBeizer.setVisibility(View.INVISIBLE);
			uiViewCustom.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 * Maps a node index in mNodes to its slot in the active curve view and pushes the new Y there.
	 * Nodes that do not control the shape are ignored.
	 */
	private void updateUIPoint(final int index)
	{
		mNodes[index].getCenterX();
		int y = mNodes[index].getCenterY();

		switch (mShape) {
		case SHAPE_LINE:
			int nodeIndex = -1;
			
			if (index == POS_FIRST)
				nodeIndex = 0;
			else if (index == POS_LAST)
				nodeIndex = 1;

			if (nodeIndex >= 0)
				uiViewLine.updatePoint(y, nodeIndex);

			break;
		case SHAPE_BEIZER_3V:
		case SHAPE_BEIZER_3A:
			nodeIndex = -1;

			if (index == POS_FIRST)
				nodeIndex = 0;
			else if (index == POS_MIDDLE)
				nodeIndex = 1;
			else if (index == POS_LAST)
				nodeIndex = 2;

			if (nodeIndex >= 0)
				uiViewBeizer.updatePoint(y, nodeIndex);

			break;
		case SHAPE_BEIZER_5M:
		case SHAPE_BEIZER_5S:
			nodeIndex = -1;

			if (index == POS_FIRST)
				nodeIndex = 0;
			else if (index == POS_MID_1)
				nodeIndex = 1;
			else if (index == POS_MIDDLE)
				nodeIndex = 2;
			else if (index == POS_MID_2)
				nodeIndex = 3;
			else if (index == POS_LAST)
				nodeIndex = 4;

			if (nodeIndex >= 0)
				uiViewBeizer.updatePoint(y, nodeIndex);

			break;
		// In the free shape, node index and polyline index are the same.
		default:
			uiViewCustom.updatePoint(y, index);
			break;
		}
	}

	/**
	 * Puts a middle Y at least SHIFT pixels past the halfway point between begin and end, upward
	 * if isU and downward otherwise, then clamps it to the area.
	 */
	private float validMiddle(float begin, float end, float mid, boolean isU)
	{
		final float SHIFT = AppDimen.sCoeffDpToPixels * 8;
		float middle = mid;

		float low = begin;
		float high = end;

		if (begin < end) {
			low = begin;
			high = end;
		} else {
			low = end;
			high = begin;
		}

		// With low 0, high 300 and SHIFT 8, an upward middle at 200 lies below 142, so it becomes
		// 100 - 8 = 92. A middle already at 50 is kept.
		if (isU) {
			if (mid > (low + high) / 2 - SHIFT) {  // Upper limit
				middle = (low * 2 + high) / 3 - SHIFT;
			}
		} else {
			if (mid < (low + high) / 2 + SHIFT) {  // Bottom limit
				middle = (high * 2 + low) / 3 + SHIFT;
			}
		}

		if (middle < mMinY)
			middle = mMinY;
		else if (middle > mMaxY)
			middle = mMaxY;

		return middle;
	}

	void moveStepper()
	{
		if (mSelectedNode == null) {
			uiViewGroupStepper.setVisibility(View.INVISIBLE);
		} else {
			uiViewGroupStepper.setVisibility(View.VISIBLE);

			// Set through the layout bounds directly. The stepper matches the node's width and
			// reaches mStepperYOffset above and below it.
			uiViewGroupStepper.setLeft(mSelectedNode.getLeft());
			uiViewGroupStepper.setTop(mSelectedNode.getTop() - mStepperYOffset);
			uiViewGroupStepper.setRight(mSelectedNode.getRight());
			uiViewGroupStepper.setBottom(mSelectedNode.getBottom() + mStepperYOffset);

			// Shows the selected node's value, 0 to 127.
			uiTextViewNodeValue.setText(String.valueOf(getNodePosition(mSelectedNode)));
		}
	}

	private int getNodePosition(final BallisticsNodeView node)
	{
		// Same conversion as saveCurveValues. A centre at or below the last step reads as 0.
		byte position = (byte)Math.round((node.getCenterY() - mMinY) / mStepY);
		
		if (position < MAX_VALUE)
			position = (byte)(MAX_VALUE - position);
		else
			position = 0;

		return position;
	}

	/**
	 * A square hit target, 40 dp wide, with a 4 dp dot at its centre. Its position is set through
	 * the layout bounds, not layout params.
	 */
	class BallisticsNodeView extends View
	{
		final int HALF_SIZE = (int)(AppDimen.sCoeffDpToPixels  * 20);
		final int SQUARE_SIZE = HALF_SIZE * 2;
		final float RADIUS = AppDimen.sCoeffDpToPixels  * 4;
		private Paint mPaint;

		public BallisticsNodeView(Context context)
		{
			super(context);

			setLayoutParams(new ViewGroup.LayoutParams(SQUARE_SIZE, SQUARE_SIZE));

			mPaint = new Paint();
			mPaint.setStrokeWidth(2);
			mPaint.setColor(getResources().getColor(R.color.appPrimary));
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		/**
		 * Centres the square on (x, y), measured from the curves group's left and top.
		 */
		void moveTo(float x, float y)
		{
			setLeft(Math.round(mOriginX + x - HALF_SIZE));
			setTop(Math.round(mOriginY + y - HALF_SIZE));
			setRight(Math.round(mOriginX + x + HALF_SIZE));
			setBottom(Math.round(mOriginY + y + HALF_SIZE));
		}

		int getCenterX()
		{
			return getLeft() - mOriginX + HALF_SIZE;
		}

		/**
		 * Reverses moveTo. Rounding in the setters means a value can shift by up to half a pixel.
		 */
		int getCenterY()
		{
			return getTop() - mOriginY + HALF_SIZE;
		}

		/**
		 * Changes only the vertical bounds. A node's column never moves.
		 */
		void setCenterY(float y)
		{
			setTop(Math.round(mOriginY + y - HALF_SIZE));
			setBottom(Math.round(mOriginY + y + HALF_SIZE));
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			canvas.drawCircle(HALF_SIZE, HALF_SIZE, RADIUS, mPaint);
		}
	}

	class BallisticsLineView extends View
	{
		private PointF mPoint0 = new PointF();
		private PointF mPoint1 = new PointF();
		
		private Paint mPaint;

		public BallisticsLineView(Context context)
		{
			super(context);

			mPaint = new Paint();
			mPaint.setStrokeWidth(2);
			mPaint.setColor(getResources().getColor(R.color.appPrimary));
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			canvas.drawLine(mPoint0.x, mPoint0.y, mPoint1.x, mPoint1.y, mPaint);
		}

		private void updatePath(float[] xValues, float[] yValues)
		{
			mPoint0.x = xValues[0];
			mPoint0.y = yValues[0];
			mPoint1.x = xValues[1];
			mPoint1.y = yValues[1];

			invalidate();
		}

		/**
		 * Index 1 moves the end point, and any other index moves the start point.
		 */
		void updatePoint(float y, int index)
		{
			if (index == 1)
				mPoint1.y = y;
			else
				mPoint0.y = y;

			invalidate();
		}
	}

	/**
	 * Draws a straight polyline through all 24 node centres, in order.
	 */
	class BallisticsCustomView extends View
	{
		private PointF[] mPointsNode = new PointF[NUM_OF_NODES];
		private Paint mPaint;

		public BallisticsCustomView(Context context)
		{
			super(context);

			for (int cnt = 0; cnt < NUM_OF_NODES; cnt++)
				mPointsNode[cnt] = new PointF();

			mPaint = new Paint();
			mPaint.setStrokeWidth(2);
			mPaint.setColor(getResources().getColor(R.color.appPrimary));
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			// The path is rebuilt on each draw from the stored points.
			Path path = new Path();

			path.moveTo(mPointsNode[0].x, mPointsNode[0].y);

			for (int cnt = 1; cnt < mPointsNode.length; cnt++)
				path.lineTo(mPointsNode[cnt].x, mPointsNode[cnt].y);

			canvas.drawPath(path, mPaint);
		}

		private void updatePath(float[] xValues, float[] yValues, int startIndex, int endIndex)
		{
			for (int cnt = startIndex; cnt <= endIndex; cnt++) {
				mPointsNode[cnt].x = xValues[cnt];
				mPointsNode[cnt].y = yValues[cnt];
			}

			invalidate();
		}

		private void updatePoint(float y, int index)
		{
			mPointsNode[index].y = y;

			invalidate();
		}
	}

	/**
	 * Draws a smooth chain of cubic Bezier segments through 3 or 5 control nodes. While drawing,
	 * it records the curve's Y at each of the 24 node columns.
	 */
	class BallisticsBeizerView extends View
	{
		final int MAX_BEIZER_NODES = 5;
		
		/**
		 * Only the first mTotal entries are used. The start and end arrays share these objects, as
		 * set up in setup().
		 */
		private PointF[] mPointsNode = new PointF[MAX_BEIZER_NODES];
		
		private PointF[] mPointsStart = new PointF[MAX_BEIZER_NODES];
		private PointF[] mPointsEnd = new PointF[MAX_BEIZER_NODES];
		private PointF[] mPointsCP1 = new PointF[MAX_BEIZER_NODES];
		private PointF[] mPointsCP2 = new PointF[MAX_BEIZER_NODES];

		private int mTotal = 0;

		/**
		 * Written during onDraw. calculateCurveNodes reads it to place the hidden nodes.
		 */
		float[] mBeizerArrayY = new float[NUM_OF_NODES];  // Array of values for Beizer curve
		float mStepX = 0;
		
		private Paint mPaint;

		public BallisticsBeizerView(Context context)
		{
			super(context);

			setup();

			mPaint = new Paint();
			mPaint.setStrokeWidth(2);
			mPaint.setColor(getResources().getColor(R.color.appPrimary));
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			final float BEIZER_MAX_X = getMeasuredWidth();
			final float BEIZER_MAX_Y = getMeasuredHeight();

			super.onDraw(canvas);

			// With fewer than 3 nodes nothing is drawn, and mBeizerArrayY keeps its old values.
			if (mTotal < 3)
				return;
			
			Path path = new Path();

			path.moveTo(mPointsNode[0].x, mPointsNode[0].y);
			mBeizerArrayY[0] = mPointsNode[0].y;

			for (int cnt = 0; cnt < mTotal - 1; cnt++) {
				float x0 = mPointsStart[cnt].x;
				float y0 = mPointsStart[cnt].y;

				float x1 = mPointsCP1[cnt].x;
				float y1 = mPointsCP1[cnt].y;

				float x2 = mPointsCP2[cnt].x;
				float y2 = mPointsCP2[cnt].y;

				float x3 = mPointsEnd[cnt].x;
				float y3 = mPointsEnd[cnt].y;

				float xEndPrev = x0;
				// Polynomial form of the cubic Bezier from start, two control points and end. This
				// lets each sample be evaluated with a few multiplications.
				float cx = 3.0f * (x1 - x0);
				float bx = 3.0f * (x2 - x1) - cx;
				float ax = x3 - x0 - cx - bx;
				float cy = 3.0f * (y1 - y0);
				float by = 3.0f * (y2 - y1) - cy;
				float ay = y3 - y0 - cy - by;

				// Each segment is sampled 256 times. Index 0 is skipped because t = 0 is the start
				// point, which is already on the path.
				float total = 256.0f;

				for (int index = 0; index < total; index++) {
					if (index == 0) {
						continue;
					}

					float t = index / total;
					float tt = t * t;
					float ttt = t * t * t;

					float x = (ax * ttt) + (bx * tt) + (cx * t) + x0;
					float y = (ay * ttt) + (by * tt) + (cy * t) + y0;

					// Steps one whole pixel at a time up to the sample's X, so the path holds one
					// point per pixel column. Samples that do not move right add nothing.
					while (xEndPrev < x) {
						xEndPrev++;

						// Keeps X below the width. Then xEndPrev / width * 23 + 0.95 stays below
						// 23.95, so the index never passes 23.
						if (xEndPrev < BEIZER_MAX_X) {
							float tmpY = y;

							// Clamping the curve to the view bounds
							if (tmpY < 0)
								tmpY = 0;
							else if (tmpY > BEIZER_MAX_Y)
								tmpY = BEIZER_MAX_Y;

							// With width 230, pixel 11 gives 1.1 + 0.95, which is index 2, and
							// pixel 20 still gives index 2. Since later pixels overwrite earlier
							// ones, each slot ends up with the Y at its own node column.
							path.lineTo(xEndPrev, tmpY);

							// Adding 0.95 (not 0.5) maps the pixel mostly to the next node index
							mBeizerArrayY[(int)(xEndPrev / BEIZER_MAX_X * (NUM_OF_NODES - 1) + 0.95)] = tmpY;
						}
					}
				}
			}

			path.lineTo(mPointsNode[mTotal - 1].x, mPointsNode[mTotal - 1].y);
			// The last slot is set exactly to the end node, whatever the pixel loop wrote there.
			mBeizerArrayY[23] = mPointsNode[mTotal - 1].y;

			canvas.drawPath(path, mPaint);
		}

		/**
		 * Segment k starts at node k and ends at node k+1, using the same PointF objects, so
		 * moving a node moves its segment ends too. Each segment has its own two control points.
		 */
		void setup()
		{
			int cnt;

			for (cnt = 0; cnt < MAX_BEIZER_NODES; cnt++)
				mPointsNode[cnt] = new PointF();

			for (cnt = 0; cnt < MAX_BEIZER_NODES - 1; cnt++) {
				mPointsStart[cnt] = mPointsNode[cnt];
				mPointsEnd[cnt] = mPointsNode[cnt + 1];

				mPointsCP1[cnt] = new PointF();  // Control point
				mPointsCP2[cnt] = new PointF();  // Control point
			}
		}
		
		void updatePath(float[] xValues, float[] yValues, int startIndex, int endIndex)
		{
			for (int cnt = startIndex; cnt <= endIndex; cnt++) {
				mPointsNode[cnt].x = xValues[cnt];
				mPointsNode[cnt].y = yValues[cnt];
			}

			// Column width between the first and last control nodes.
			mStepX = (xValues[endIndex] - xValues[startIndex]) / (float)(NUM_OF_NODES - 1);

			calculateBeizerCurve();
			
			invalidate();
		}

		private void updatePoint(float y, int index)
		{
			mPointsNode[index].y = y;

			calculateBeizerCurve();

			invalidate();
		}

		/**
		 * For each segment P1 to P2, with neighbours P0 and P3, the midpoints of the three joining
		 * lines are split in the ratio of those lines' lengths. The control points are then pulled
		 * 0.8 of the way toward the middle midpoint. At the first and last node, the node itself
		 * stands in for the missing neighbour.
		 */
		private void calculateBeizerCurve()
		{
			for (int cnt = 0; cnt < mTotal - 1; cnt++) {
				// Segment start
				mPointsStart[cnt].x = mPointsNode[cnt].x;
				mPointsStart[cnt].y = mPointsNode[cnt].y;

				// Segment end
				mPointsEnd[cnt].x = mPointsNode[cnt + 1].x;
				mPointsEnd[cnt].y = mPointsNode[cnt + 1].y;

				// Current and next points
				float x1 = mPointsNode[cnt].x;
				float y1 = mPointsNode[cnt].y;
				float x2 = mPointsNode[cnt + 1].x;
				float y2 = mPointsNode[cnt + 1].y;

				float x0, x3, y0, y3;

				// Taking previous point
				if (cnt > 1) {
					// For segments 0 and 1 this is node 0, which for segment 1 is also its real
					// previous node.
					x0 = mPointsNode[cnt - 1].x;
					y0 = mPointsNode[cnt - 1].y;
				} else {
					x0 = mPointsNode[0].x;
					y0 = mPointsNode[0].y;
				}

				// Taking next point
				if (cnt < mTotal - 2) {
					x3 = mPointsNode[cnt + 2].x;
					y3 = mPointsNode[cnt + 2].y;
				} else {
					x3 = mPointsNode[mTotal - 1].x;
					y3 = mPointsNode[mTotal - 1].y;
				}

				float xc1 = (x0 + x1) / 2.0f;
				float yc1 = (y0 + y1) / 2.0f;
				float xc2 = (x1 + x2) / 2.0f;
				float yc2 = (y1 + y2) / 2.0f;
				float xc3 = (x2 + x3) / 2.0f;
				float yc3 = (y2 + y3) / 2.0f;

				float len1 = (float)Math.hypot(x1 - x0, y1 - y0);
				float len2 = (float)Math.hypot(x2 - x1, y2 - y1);
				float len3 = (float)Math.hypot(x3 - x2, y3 - y2);

				// Length-weighted ratios, so a long side pulls the tangent point toward itself.
				float k1 = len1 / (len1 + len2);
				float k2 = len2 / (len2 + len3);

				float xm1 = xc1 + (xc2 - xc1) * k1;
				float ym1 = yc1 + (yc2 - yc1) * k1;

				float xm2 = xc2 + (xc3 - xc2) * k2;
				float ym2 = yc2 + (yc3 - yc2) * k2;

				// Resulting control points, scaled by the smoothing coefficient
				final float smoothValue = 0.8f;

				// Simplifies to P1 + 0.8 × (c2 - m1), which moves the node by the scaled offset
				// from m1 to c2.
				float ctrl1_x = xm1 + (xc2 - xm1) * smoothValue + x1 - xm1;
				float ctrl1_y = ym1 + (yc2 - ym1) * smoothValue + y1 - ym1;

				float ctrl2_x = xm2 + (xc2 - xm2) * smoothValue + x2 - xm2;
				float ctrl2_y = ym2 + (yc2 - ym2) * smoothValue + y2 - ym2;

				// First control point
				if (cnt == 0) {
					// The first segment's first control point is its start node, so the curve
					// leaves the first node with no pull from outside.
					mPointsCP1[cnt].x = x1;
					mPointsCP1[cnt].y = y1;
				} else {
					mPointsCP1[cnt].x = ctrl1_x;
					mPointsCP1[cnt].y = ctrl1_y;
				}
				
				// Second control point
				if (cnt < mTotal - 2) {
					// The last segment's second control point is its end node, which matches the
					// first-node rule at the other end.
					mPointsCP2[cnt].x = ctrl2_x;
					mPointsCP2[cnt].y = ctrl2_y;
				} else {
					mPointsCP2[cnt].x = x2;
					mPointsCP2[cnt].y = y2;
				}
			}
		}
	}
}
