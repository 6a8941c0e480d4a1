package com.linecorp.linemusic.android.helper;

import com.linecorp.linemusic.android.app.Environments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManifestHelperTest {

    /**
     * Every request goes to the host the manifest names, and the build's settings come from its
     * meta-data (a number-like value is read back as its text; an absent list is empty, so no
     * adjust secret is set).
     */
    @Test
    public void hostsAndSettingsComeFromTheManifest() {
        // Both reads must agree: the environment constant and the helper take the API host from
        // the same manifest meta-data.
        assertEquals(ManifestHelper.getApi(), Environments.A_H);
        assertEquals("http://127.0.0.1:18080/api", ManifestHelper.getApi());
        assertEquals(ManifestHelper.CountryType.JP, ManifestHelper.getCountryType());
        assertEquals("1000000001", ManifestHelper.getLineChannelId());
        assertTrue(ManifestHelper.getADJUSTAppSecretInfo().isEmpty());
        assertFalse(ManifestHelper.getUseFacebookAd());
        // The build type is read from the same manifest as the values above, so changing it there
        // changes this line's outcome too.
        assertEquals(Environments.BuildType.RELEASE, Environments.BuildType.get());
    }
}
