package au.com.prinovan.smoothfm.analytics;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The banner advert of a screen: config ads/baseAdTag with #LOCATION# replaced by the station's
 * location, plus the screen's tag (ads/homeAdTag on the main screen).
 */
public class BannerAdvertTest extends AppTestCase {

    @Test
    public void theMainScreenShowsTheBannerOfItsStationsLocation() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + main, main instanceof SRMainActivity);

        ViewGroup adSpace = main.findViewById(R.id.lytAdMob);
        assertEquals(1, adSpace.getChildCount());
        assertEquals("/0000/smooth_sydney_home", ((AdView) adSpace.getChildAt(0)).getAdUnitId());
    }
}
