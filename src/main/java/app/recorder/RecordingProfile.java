/*
 * Builds video recording settings (frame size, bit rate, frame rate and a quality code) for a
 * requested QualityPreset. create first logs the MPEG-4 encoder's supported size ranges. It then
 * picks a CamcorderProfile through getCamcorderProfile and sizes the frame from that profile and
 * the screen. Finally it scales the bit rate through interpolateBitRate within the fixed
 * per-quality bounds in bitRateRanges. Callers read the result from the public fields.
 */
package app.recorder;

import android.content.Context;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Range;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import utils.RecordingUtils;
import settings.QualityPreset;

public class RecordingProfile {
    /**
     * Quality levels in descending order of resolution, from 1080p down to 480p.
     */
    public static final int [] qualityLevels ={CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P};
    /**
     * Per-quality bit rate bounds in bits per second; QUALITY_HIGH shares the 1080p bounds. A
     * quality missing from this map makes interpolateBitRate return the profile's own rate.
     */
    private static final Map<Integer, Range<Integer>> bitRateRanges = new HashMap<>();
    static {
        bitRateRanges.put(CamcorderProfile.QUALITY_HIGH, new Range<>(4000000, 8000000));
        bitRateRanges.put(CamcorderProfile.QUALITY_1080P, new Range<>(4000000, 8000000));
        bitRateRanges.put(CamcorderProfile.QUALITY_720P, new Range<>(1000000, 4000000));
        bitRateRanges.put(CamcorderProfile.QUALITY_480P, new Range<>(400000, 1200000));
        bitRateRanges.put(CamcorderProfile.QUALITY_LOW, new Range<>(100000, 400000));
    }

    public int width;
    public int height;
    public int bitRate;
    public int frameRate;
    /**
     * Quality constant of the chosen CamcorderProfile, or -1 when create had no profile to use.
     */
    public int quality;

    // Retrieve a camcorder profile for the requested settings
    private static CamcorderProfile getCamcorderProfile(QualityPreset preferredType) {
        try {
            // Cases fall through on purpose: each level tries its own profile and, if the device
            // lacks it, drops to the next lower one. QUALITY_MATCH_SCREEN_SIZE starts at 1080p. A
            // preset with no case, or a miss at 480p, ends at QUALITY_LOW.
            switch (preferredType) {
                case QUALITY_MATCH_SCREEN_SIZE:
                case QUALITY_1080P:
                    CamcorderProfile prof = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P) ? CamcorderProfile.get(CamcorderProfile.QUALITY_1080P) : null;
                    if(prof != null) return prof;
                case QUALITY_720P:
                    prof = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) ? CamcorderProfile.get(CamcorderProfile.QUALITY_720P) : null;
                    if(prof != null) return prof;
                case QUALITY_480P:
                    prof = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P) ? CamcorderProfile.get(CamcorderProfile.QUALITY_480P) : null;
                    if(prof != null) return prof;
                    break;
                default:
                    break;
            }
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }catch(Exception e){
            Log.e("Recorder Profile",String.valueOf(e.getMessage()));
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
    }

    // Scales the bit rate within the quality's range; a negative scale or unknown quality keeps the default
    private static int interpolateBitRate(int quality, int defaultBitRate, float scale) {
        if (scale < 0) {
            return defaultBitRate;
        }
        Range<Integer> range = bitRateRanges.get(quality);
        if (range == null) {
            return defaultBitRate;
        }
        // Linear interpolation up from the lower bound. scale is not capped, so values above 1 go
        // past the upper bound. Example: 720p with scale 0.5 gives 1000000 + 3000000 * 0.5 =
        // 2500000.
        return (int) (range.getLower() + (range.getUpper() - range.getLower()) * scale);
    }

    public static RecordingProfile create(Context context, QualityPreset preferredType, float scale) {
        try {
            // Logs the sizes supported by the MPEG-4 encoder
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_MPEG4);
            mediaCodec.getCodecInfo().getSupportedTypes();
            MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_MPEG4).getVideoCapabilities();
            Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
            Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
            Log.d("Recording profile", "Width [" + widthRange.getLower() + " , " + widthRange.getUpper() + "]");
            Log.d("Recording profile", "Height [" + heightRange.getLower() + " , " + heightRange.getUpper() + "]");
            mediaCodec.release();
        } catch(IOException e) {
            e.printStackTrace();
        }

        CamcorderProfile camcorderProfile = getCamcorderProfile(preferredType);
        Log.d("Recorder Profile", "Preferred Type : " + preferredType);
        RecordingProfile profile = new RecordingProfile();
        Point screenSize = RecordingUtils.getScreenSize(context);
        boolean isLandscape = RecordingUtils.isLandscape(context);
        if(camcorderProfile != null) {
            Log.d("Recorder Profile", "Camcorder profile : " + camcorderProfile.quality);
            // Screen-size matching takes the screen dimensions directly, but bit rate and frame
            // rate still come from the 1080p-or-lower profile chosen above.
            if(preferredType == QualityPreset.QUALITY_MATCH_SCREEN_SIZE){
                profile.width = screenSize.x;
                profile.height = screenSize.y;
            }else {
                Log.d("RecorderProfile", "Bit rate : " + camcorderProfile.audioBitRate + " Sample Rate : " + camcorderProfile.audioSampleRate +  " Channels : " + camcorderProfile.audioChannels);
                // In portrait the profile's width and height are swapped so the frame follows the
                // screen's orientation.
                int width = (isLandscape?camcorderProfile.videoFrameWidth:camcorderProfile.videoFrameHeight);
                int height = (isLandscape?camcorderProfile.videoFrameHeight:camcorderProfile.videoFrameWidth);
                // The frame shrinks to the screen only when it covers the screen in both
                // dimensions. Example: in landscape, 1920x1080 on a 1280x720 screen gives
                // 1280x720, while on a 2400x1000 screen it stays 1920x1080.
                if (width >= screenSize.x && height >= screenSize.y) {
                    width = screenSize.x;
                    height = screenSize.y;
                    Log.d("RecorderProfile", "Setting the screen size : " + screenSize.x + "   " + screenSize.y);
                }
                profile.width = width;
                profile.height =height;
            }
            // The range is looked up by the profile's actual quality, which is lower than the
            // preset when the device lacked the requested level.
            profile.bitRate = interpolateBitRate(camcorderProfile.quality, camcorderProfile.videoBitRate, scale);
            profile.frameRate = camcorderProfile.videoFrameRate;
            profile.quality = camcorderProfile.quality;
        }else{
            Log.e("RecorderProfile", "Didn't find any camcorder profiles. Setting default settings");
            profile.width = screenSize.x;
            profile.height = screenSize.y;
            // Fixed fallback: screen size, 4000000 bits per second and 30 frames per second, with
            // quality -1 marking that no profile was used.
            profile.bitRate = 4000000;
            profile.frameRate = 30;
            profile.quality = -1;
        }
        return profile;
    }

    @Override
    public String toString() {
        return "Width : " + width + " Height : " + height + " Bitrate : " + bitRate + " FrameRate : " + frameRate;
    }
}
