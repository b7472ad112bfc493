/*
 * Opens the register form and taps the first link in the agreement text, at a point found from the
 * real text layout; the web view should load the terms page. It then taps the policy image on the
 * account tab and checks the web view loads the privacy page. The helper reads, through the
 * Robolectric shadow, the last URL the web view was asked to load.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)        // real text layout, to find where the link lies
public class TermsTest {
    private static String shownPage(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webpage_webview_main)).getLastLoadedUrl();
    }

    @Test
    public void termsAndPrivacyFromTheRegisterLinksAndTheOwnerPage() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tap(activity, R.id.sign_in_button_signup);
        TextView agreement = activity.findViewById(R.id.register_textview_agreement);
        // The agreement text must hold exactly two links; links[0] is the one the tap aims at.
        URLSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class);
        assertEquals(2, links.length);
        // A tap on the first link, found where the text lays it out
        android.text.Layout layout = agreement.getLayout();
        Spanned text = (Spanned) agreement.getText();
        // x and y stay at -1 until a point inside the first link is found. Both loops stop once x
        // is set, so the point is the leftmost hit on the first line that holds the link.
        float x = -1;
        float y = -1;
        for (int line = 0; line < layout.getLineCount() && x < 0; line++) {
            for (int h = 0; h < agreement.getWidth() && x < 0; h++) {
                int offset = layout.getOffsetForHorizontal(line, h);
                if (offset >= text.getSpanStart(links[0]) && offset < text.getSpanEnd(links[0])) {
                    // Layout positions exclude the view's padding, so the total left and top
                    // padding are added. The y value is the middle of the line, halfway between
                    // its top and bottom.
                    x = agreement.getTotalPaddingLeft() + h;
                    y = agreement.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
                }
            }
        }
        long t = android.os.SystemClock.uptimeMillis();
        // The touch goes straight to the text's movement method as a lone ACTION_UP, the event a
        // link movement method acts on. The event's down time is t and its event time is 50 ms
        // later.
        agreement.getMovementMethod().onTouchEvent(agreement, (android.text.Spannable) agreement.getText(),
                android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // One idle step lets the link's page open before the URL is read.
        Drive.idle(1);
        assertEquals("file:///android_asset/terms.html", shownPage(activity));

        Drive.tab(activity, 3);
        Drive.tap(activity, R.id.owner_imageview_policy);
        assertEquals("file:///android_asset/privacy.html", shownPage(activity));
    }
}
