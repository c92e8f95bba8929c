/*
 * Checks how RecordingProfile.create picks video size, bit rate, frame rate and camcorder quality.
 * It works from a quality preset, a bit-rate share, the screen size and the camcorder profiles
 * Robolectric is told the device has. Every test first registers an MPEG-4 surface encoder with
 * the codec list. Results are compared through the profile's string form with its chosen quality
 * appended.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;

import settings.QualityPreset;

@RunWith(RobolectricTestRunner.class)
public class RecordingProfileTest {

    /** The device's MPEG-4 video encoder, which RecordingProfile.create inspects. */
    public static void addVideoEncoder() {
        // A single encoder for video/mp4v-es up to 1920x1080 that takes surface input and lists no
        // profile levels.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mpeg4.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/mp4v-es", 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
    }

    private static String create(QualityPreset preset, float quality) {
        Context context = RuntimeEnvironment.getApplication();
        RecordingProfile profile = RecordingProfile.create(context, preset, quality);
        // The profile's toString, followed by the camcorder quality it chose.
        return profile + " Quality : " + profile.quality;
    }

    @Before
    public void setUp() {
        addVideoEncoder();
    }

    @Test
    public void withoutCamcorderProfilesTheScreenAndDefaultsDecide() {
        // With no camera or camcorder profile registered, the size is Robolectric's default
        // 320x470 screen. The bit rate and frame rate fall back to 4000000 and 30, with quality
        // -1, and the 0.5 share has no profile to act on.
        assertEquals("Width : 320 Height : 470 Bitrate : 4000000 FrameRate : 30 Quality : -1",
                create(QualityPreset.QUALITY_1080P, 0.5f));
    }

    @Test
    @Config(qualifiers = "w2000dp-h1200dp-land")
    public void takesTheBestProfileUpToThePresetAndInterpolatesItsBitRate() {
        // One back-facing camera with id 0 and a single 720P profile: 1280x720, 24 frames per
        // second, video bit rate 3000000.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_720P, 2, 2, 3000000, 24, 1280, 720, 3, 96000, 44100, 2));

        // No 1080P profile: 720P, its size below the screen's, the bit rate halfway through 720P's range.
        assertEquals("Width : 1280 Height : 720 Bitrate : 2500000 FrameRate : 24 Quality : 5",
                create(QualityPreset.QUALITY_1080P, 0.5f));
        // The screen's size; a negative share keeps the profile's own bit rate.
        assertEquals("Width : 2000 Height : 1200 Bitrate : 3000000 FrameRate : 24 Quality : 5",
                create(QualityPreset.QUALITY_MATCH_SCREEN_SIZE, -1f));
        // Portrait turns the profile to 720x1280, which covers the screen: the screen's size; shares above 1 extrapolate.
        RuntimeEnvironment.setQualifiers("w600dp-h1000dp-port");
        assertEquals("Width : 600 Height : 1000 Bitrate : 7000000 FrameRate : 24 Quality : 5",
                create(QualityPreset.QUALITY_720P, 2f));
        // Nothing at or below 480P.
        assertEquals("Width : 600 Height : 1000 Bitrate : 4000000 FrameRate : 30 Quality : -1",
                create(QualityPreset.QUALITY_480P, 0.5f));
    }
}
