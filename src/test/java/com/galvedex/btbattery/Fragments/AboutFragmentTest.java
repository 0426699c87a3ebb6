/*
 * Opens About from the drawer and checks that it shows the about text with a clickable span over
 * the word Download. It then clicks that span and checks that it starts a view intent for the
 * manual's URL constant.
 */
package com.galvedex.btbattery.Fragments;

import static com.galvedex.btbattery.Main.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsTheTextWhoseDownloadLinkOpensTheManual() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.menuAbout);
        TextView about = main.findViewById(R.id.txvAbout);
        Spanned text = (Spanned) about.getText();
        assertEquals(main.getString(R.string.about_text), text.toString());
        // Takes the first ClickableSpan found over the whole text, so the text must carry at least
        // one or the array index fails.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Download", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        link.onClick(about);
        // Robolectric records started activities instead of launching them, so the intent the span
        // sent is read back from the shadow.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.aboutPDFUrl, view.getDataString());
    }
}
