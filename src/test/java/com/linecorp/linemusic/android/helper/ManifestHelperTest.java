package com.linecorp.linemusic.android.helper;

import com.linecorp.linemusic.android.app.Environments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ManifestHelperTest {

    /**
     * Every request goes to the host the manifest names, and the build's settings come from its
     * meta-data (a number-like value is read back as its text, a list from its commas).
     */
    @Test
    public void hostsAndSettingsComeFromTheManifest() {
        assertEquals(ManifestHelper.getApi(), Environments.A_H);
        assertEquals("http://127.0.0.1:18080/api", ManifestHelper.getApi());
        assertEquals(ManifestHelper.CountryType.JP, ManifestHelper.getCountryType());
        assertEquals("1000000001", ManifestHelper.getLineChannelId());
        assertEquals(Arrays.asList("1", "2", "3", "4"), ManifestHelper.getADJUSTAppSecretInfo());
        assertFalse(ManifestHelper.getUseFacebookAd());
        assertEquals(Environments.BuildType.RELEASE, Environments.BuildType.get());
    }
}
