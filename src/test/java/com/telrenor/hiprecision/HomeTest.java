/*
 * Checks that the launcher intent resolves to NewMainActivity, and that the home screen built from
 * it shows its five tiles and the search field and side-bar button in its custom action bar.
 */
package com.telrenor.hiprecision;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.telrenor.hiprecision.activities.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * Runs directly on the Robolectric runner, without the AppTestCase base class that the other tests
 * use for the server and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeWithTilesSearchAndSideBar() {
        // The launcher query is limited to this app's package, so only its own manifest entry can
        // match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(NewMainActivity.class.getName(), info.activityInfo.name);

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        for (int id : new int[]{R.id.layout_online_results, R.id.layout_lab_test_info, R.id.layout_branches,
                R.id.layout_news, R.id.layout_directors_directory}) {
            // Each tile is checked through its own visibility, not its parents'.
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The search field and side-bar button are inside the custom view of the action bar, not
        // the activity layout.
        View bar = home.getSupportActionBar().getCustomView();
        assertNotNull(bar.findViewById(R.id.edit_search));
        assertNotNull(bar.findViewById(R.id.layout_side_bar));
    }
}
