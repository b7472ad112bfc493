/*
 * A FrameLayout that shows one profile slot: it inflates its layout into itself and binds its
 * children in onFinishInflate. It scales the inner frame to the box width and fills the slot from
 * a Profile, or shows an empty state when the profile is null. setProfile stores the slot's group
 * index, profile index and group name, fills the views and then marks whether this slot is its
 * group's startup profile. The control-layer buttons call MainActivity.sMainActivity. The share
 * button stores this slot's indexes in the shared Manager before opening the publish screen.
 * setViewType must be called before setProfile, because the control layer is only shown while a
 * profile is filled in.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.AppConstants;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Cover;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.social.PublishProfileFragment;
import com.syvira.gamepademulator.social.UiSingleton;

public class ProfileBoxView extends FrameLayout {

    private final Manager mManager = Manager.getInstance();

    /**
     * Profile currently shown. It is null for an empty slot, and then the start button stays
     * hidden in checkStartup.
     */
    private Profile mProfile = null;
    /**
     * Group and profile indexes default to -1, meaning unset; checkStartup only looks up the group
     * when both are zero or greater.
     */
    private int mIndexGroup = -1;
    private int mIndexProfile = -1;
    private int mViewType = 0; // non-zero shows the control layer
    private String mGroupName = null;

    /**
     * These view fields stay null until onFinishInflate looks them up, so the setters below depend
     * on it having run.
     */
    protected ViewGroup uiLayoutInner;
    private ImageView uiImageViewEmpty;
    private ImageView uiImageViewDefault;
    private ImageView uiImageViewCover;
    private TextView uiTextViewHotkey;
    private TextView uiTextViewName;
    // Control layer
    protected ViewGroup uiProfileControlLayer;
    private ImageButton uiButtonCover;
    private Button uiButtonStart;
    private TextView uiTextViewType;
    private TextView uiTextViewGroup;
    private TextView uiTextViewDevider;
    protected ImageView uiButtonShare;

    public ProfileBoxView(final Context context) {
        super(context);
        initializeViews(context);
    }

    public ProfileBoxView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public ProfileBoxView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * The new type is only stored here; it takes effect on the next setProfile or checkStartup
     * call.
     */
    public void setViewType(int type) {
        mViewType = type;
    }

    private void initializeViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this FrameLayout.
        inflater.inflate(R.layout.view_profile_box, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        uiLayoutInner = (ViewGroup) findViewById(R.id.profile_box_frame_layout_inner);
        uiImageViewEmpty = (ImageView) findViewById(R.id.profile_box_image_view_empty);
        uiImageViewDefault = (ImageView) findViewById(R.id.profile_box_image_view_default);
        uiImageViewCover = (ImageView) findViewById(R.id.profile_box_image_view_cover);
        uiTextViewHotkey = (TextView) findViewById(R.id.profile_box_textview_hotkey);
        uiTextViewName = (TextView) findViewById(R.id.profile_box_textview_name);
        // Control layer
        uiProfileControlLayer = (ViewGroup) findViewById(R.id.profile_box_control_layer);
        uiButtonCover = (ImageButton) findViewById(R.id.profile_box_buttn_change_cover);
        uiButtonStart = (Button) findViewById(R.id.profile_box_buttn_change_start);
        // The cover and start buttons act on the activity's current profile through the static
        // activity reference, not on this view's fields.
        uiButtonCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.changeProfileCover();
            }
        });
        uiButtonStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.setProfileStartup();
            }
        });
        uiButtonShare = (ImageView) findViewById(R.id.profile_box_buttn_share);
        uiButtonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in, the Manager upload indexes are set from this slot before the
                // publish fragment is pushed. Without an active session, a warning dialog opens
                // instead; its OK button only cancels it.
                if (UiSingleton.getInstance().isLogged()) {
                    PublishProfileFragment fragment = new PublishProfileFragment();
                    fragment.setupMode(true);

                    mManager.mUploadGroupIndex = mIndexGroup;
                    mManager.mUploadProfileIndex = mIndexProfile;

                    MainActivity.sMainActivity.stackToFragment(fragment);
                } else {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            MainActivity.sMainActivity, R.style.DialogThemeRed);

                    alertDialogBuilder.setTitle(R.string.dialog_warning);
                    alertDialogBuilder.setMessage(R.string.message_session_failed);
                    alertDialogBuilder.setNegativeButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        uiTextViewType = (TextView) findViewById(R.id.profile_box_textview_type);
        uiTextViewGroup = (TextView) findViewById(R.id.profile_box_textview_group);
        uiTextViewDevider = (TextView) findViewById(R.id.profile_box_textview_diverder);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The inner frame is treated as a 500 x 768 design that is scaled uniformly to fit the box
        // width, less 4 pixels.
        final float original_width = 500.0f;
        final float original_height = 768.0f;

        float width_factor = w - 4;

        float scale_ratio = width_factor / original_width;
        // Scaling happens around the view's pivot, which is its centre by default, so the shift of
        // (scale - 1) / 2 times the size keeps the top-left corner in place. For example, w = 254
        // gives a factor of 250 and a scale of 0.5, so the ratio is -0.25 and the shift is x =
        // -125, y = -192.
        float translation_ratio = (scale_ratio - 1.0f) / 2.0f;

        float translation_x = translation_ratio * original_width;
        float translation_y = translation_ratio * original_height;

        // onSizeChanged can run before the children are bound, so the null check skips scaling in
        // that case.
        if (uiLayoutInner != null) {
            uiLayoutInner.setScaleX(scale_ratio);
            uiLayoutInner.setTranslationX(translation_x);
            uiLayoutInner.setScaleY(scale_ratio);
            uiLayoutInner.setTranslationY(translation_y);
        }
    }

    public void setHotkey(final String text) {
        uiTextViewHotkey.setText(text);
    }

    /**
     * Fills every view from the profile, or switches to the empty-slot state when the profile is
     * null. The start button is left to checkStartup.
     */
    private void setProfileAttr(Profile profile) {
        mProfile = profile;
        if (mProfile != null) {
            uiImageViewEmpty.setVisibility(View.INVISIBLE);
            uiTextViewName.setVisibility(View.VISIBLE);
            uiTextViewName.setText(mProfile.mName);

            // The cover is looked up by picture id and cover GUID. If the lookup returns no cover,
            // the cover image is cleared and hidden, while the default image stays visible beneath
            // it.
            Cover cover = mManager.GetCover(mProfile.mPictureId, mProfile.mCoverGuid);
            if (cover != null) {
                uiImageViewCover.setImageBitmap(cover.getImage());
                uiImageViewCover.setVisibility(View.VISIBLE);
            } else {
                uiImageViewCover.setImageBitmap(null);
                uiImageViewCover.setVisibility(View.INVISIBLE);
            }
            uiImageViewDefault.setVisibility(View.VISIBLE);

            uiTextViewType.setVisibility(VISIBLE);

            // Any console type other than PS3, PS4 or XBOX360 is labelled XBOX ONE.
            if (mProfile.mConsoleType == Profile.CONSOLE_PS3) {
                uiTextViewType.setText("PS3");
            } else if (mProfile.mConsoleType == Profile.CONSOLE_PS4) {
                uiTextViewType.setText("PS4");
            } else if (mProfile.mConsoleType == Profile.CONSOLE_XBOX360) {
                uiTextViewType.setText("XBOX 360");
            } else {
                uiTextViewType.setText("XBOX ONE");
            }

            // mGroupName must be non-null here whenever mViewType is non-zero. For "Group 0" the
            // divider stays hidden and the group text is cleared.
            if (mViewType != 0) {
                // When mViewType is 0, this branch is skipped and the control layer keeps whatever
                // visibility it had before.
                uiProfileControlLayer.setVisibility(View.VISIBLE);
                uiButtonShare.setVisibility(View.VISIBLE);
                uiTextViewGroup.setVisibility(VISIBLE);
                if (!mGroupName.equals("Group 0")) {
                    uiTextViewDevider.setVisibility(VISIBLE);
                    uiTextViewGroup.setText(mGroupName);
                } else {
                    uiTextViewDevider.setVisibility(INVISIBLE);
                    uiTextViewGroup.setText("");
                }
            }

        } else {
            // Empty slot: the empty image is shown, and the name, cover, type, group, divider,
            // share, start and control layer are all hidden.
            uiImageViewEmpty.setVisibility(View.VISIBLE);
            uiTextViewName.setVisibility(View.INVISIBLE);
            uiImageViewDefault.setVisibility(View.INVISIBLE);
            uiImageViewCover.setImageBitmap(null);
            uiImageViewCover.setVisibility(View.INVISIBLE);
            uiProfileControlLayer.setVisibility(View.INVISIBLE);
            uiButtonStart.setVisibility(View.INVISIBLE);
            uiTextViewName.setVisibility(View.INVISIBLE);

            uiButtonShare.setVisibility(View.INVISIBLE);
            uiTextViewType.setVisibility(View.INVISIBLE);
            uiTextViewGroup.setVisibility(View.INVISIBLE);
            uiTextViewDevider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A slot counts as the startup profile when its group's mStartupID equals mIndexProfile
     * narrowed to a byte; for example, index 3 matches an mStartupID of 3. A missing group or an
     * unset index means not startup.
     */
    public void checkStartup() {
        boolean isStartup = false;
        if (mIndexGroup >= 0 && mIndexProfile >= 0) {
            Group group = mManager.GetGroup(mIndexGroup);
            if (group != null) {
                if (group.mStartupID == (byte) mIndexProfile) {
                    isStartup = true;
                }
            }
        }
        // The startup slot gets a filled hotkey badge and no start button, since it is already the
        // startup profile.
        if (isStartup) {
            uiTextViewHotkey.setBackgroundResource(R.color.appPrimary);
            uiTextViewHotkey.setTextColor(AppConstants.GuiColor.sMainBackground);
            uiButtonStart.setVisibility(View.INVISIBLE);
        } else {
            uiTextViewHotkey.setBackgroundResource(R.drawable.green_border_rectangle);
            uiTextViewHotkey.setTextColor(AppConstants.GuiColor.sPrimary);

            // The start button only appears in control mode with a profile present. It is not
            // hidden here otherwise, which leaves it as the empty state in setProfileAttr set it.
            if (mViewType != 0 && mProfile != null) {
                uiButtonStart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The indexes and group name must be stored before setProfileAttr and checkStartup, because
     * both read them.
     */
    public void setProfile(Profile profile, int indexGroup, int indexProfile, String strGroupName) {
        mIndexGroup = indexGroup;
        mIndexProfile = indexProfile;
        mGroupName = strGroupName;
        setProfileAttr(profile);
        checkStartup();
    }

    /**
     * Only refreshes the cover and default images, leaving the name, labels and startup state
     * untouched. A null profile changes nothing.
     */
    public void updateProfileCover(Profile profile) {
        if (null != profile) {
            uiImageViewEmpty.setVisibility(View.INVISIBLE);

            Cover cover = mManager.GetCover(profile.mPictureId, profile.mCoverGuid);
            if (cover != null) {
                uiImageViewCover.setImageBitmap(cover.getImage());
                uiImageViewCover.setVisibility(View.VISIBLE);
            } else {
                uiImageViewCover.setImageBitmap(null);
                uiImageViewCover.setVisibility(View.INVISIBLE);
            }
            uiImageViewDefault.setVisibility(View.VISIBLE);
        }
    }
}
