package com.sh.moblie.xx888;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Patches larger than the update-tip size show the update tip with their size; its Update button
 * goes on to the patches.
 */
@RunWith(RobolectricTestRunner.class)
public class LargeUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void largeUpdateAsksFirstThenGoesOn() throws Exception {
        AppStart person = new AppStart();
        person.serve(AppStart.folder("large", folder.getRoot()));
        assertTrue(person.launch() instanceof MainActivity);
        assertTrue(String.join("", person.screens).contains("发现新的资源更新(11.00MB), 更新"));
    }
}
