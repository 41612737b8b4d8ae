/*
 * Answers verse, page and sura questions from three fixed tables, turns verse positions into
 * Bangla titles for screens, shared files and download notifications, and builds the remote
 * pattern, device folder and service intents that downloading and playback need. SURA_NUM_AYAHS is
 * indexed by sura minus 1, while PAGE_SURA_START and PAGE_AYAH_START are read in parallel, entry i
 * describing page i + 1. A caller typically takes a reciter's pattern from getAudioUrl and its
 * folder from getLocalAudioPath, then passes both to getDownloadIntent with a title from
 * getNotificationTitle.
 */
package app.audio.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import app.salat.SalatNames;
import com.veltenia.salatbn.App;
import com.veltenia.salatbn.audio.AudioService;
import com.veltenia.salatbn.audio.QuranDownloadService;

/**
 * Verse, page and sura facts of the whole Quran (Hafs, 604-page Madani mushaf), the titles built
 * from them, and where a reciter's audio lives remotely and on the device.
 */
public class AudioUtils {

    /** Preference that holds the base URL of the reciters' audio folders. */
    public static final String KEY_AUDIO_BASE_URL = "audioBaseUrl";
    /**
     * Fallback used both when the preference is missing and when it holds an empty string.
     */
    public static final String DEFAULT_AUDIO_BASE_URL = "http://android.quran.com/data/audio/";

    /** Folder under the app's external files folder that holds one sub folder per reciter. */
    public static final String AUDIO_DIRECTORY = "audio";

    /** Ayah count of each sura, sura 1 at index 0. */
    public static final int[] SURA_NUM_AYAHS = {
            7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135,
            112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85,
            54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13,
            14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
            29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11,
            11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6
    };

    /** Sura that starts each page, page 1 at index 0. */
    public static final int[] PAGE_SURA_START = {
            1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8,
            8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12,
            12, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 14, 14, 14, 14, 14,
            14, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
            16, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 19, 19, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20, 20, 20, 20,
            20, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 22, 22, 22, 22, 22, 22, 22, 22,
            22, 23, 23, 23, 23, 23, 23, 23, 23, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 25,
            25, 25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 27, 27, 27, 27,
            27, 27, 27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 29, 29, 29, 29,
            29, 29, 29, 29, 30, 30, 30, 30, 30, 30, 31, 31, 31, 31, 32, 32, 32, 33, 33, 33,
            33, 33, 33, 33, 33, 33, 33, 34, 34, 34, 34, 34, 34, 34, 35, 35, 35, 35, 35, 35,
            36, 36, 36, 36, 36, 37, 37, 37, 37, 37, 37, 37, 38, 38, 38, 38, 38, 38, 39, 39,
            39, 39, 39, 39, 39, 39, 39, 40, 40, 40, 40, 40, 40, 40, 40, 40, 41, 41, 41, 41,
            41, 41, 42, 42, 42, 42, 42, 42, 42, 43, 43, 43, 43, 43, 43, 44, 44, 44, 45, 45,
            45, 45, 46, 46, 46, 46, 47, 47, 47, 47, 48, 48, 48, 48, 48, 49, 49, 50, 50, 50,
            51, 51, 51, 52, 52, 53, 53, 53, 54, 54, 54, 55, 55, 55, 56, 56, 56, 57, 57, 57,
            57, 58, 58, 58, 58, 59, 59, 59, 60, 60, 60, 61, 62, 62, 63, 64, 64, 65, 65, 66,
            66, 67, 67, 67, 68, 68, 69, 69, 70, 70, 71, 72, 72, 73, 73, 74, 74, 75, 76, 76,
            77, 78, 78, 79, 80, 81, 82, 83, 83, 85, 86, 87, 89, 89, 91, 92, 95, 97, 98, 100,
            103, 106, 109, 112
    };

    /** First ayah on each page, page 1 at index 0. */
    public static final int[] PAGE_AYAH_START = {
            1, 1, 6, 17, 25, 30, 38, 49, 58, 62, 70, 77, 84, 89, 94, 102, 106, 113, 120, 127,
            135, 142, 146, 154, 164, 170, 177, 182, 187, 191, 197, 203, 211, 216, 220, 225, 231, 234, 238, 246,
            249, 253, 257, 260, 265, 270, 275, 282, 283, 1, 10, 16, 23, 30, 38, 46, 53, 62, 71, 78,
            84, 92, 101, 109, 116, 122, 133, 141, 149, 154, 158, 166, 174, 181, 187, 195, 1, 7, 12, 15,
            20, 24, 27, 34, 38, 45, 52, 60, 66, 75, 80, 87, 92, 95, 102, 106, 114, 122, 128, 135,
            141, 148, 155, 163, 171, 176, 3, 6, 10, 14, 18, 24, 32, 37, 42, 46, 51, 58, 65, 71,
            77, 83, 90, 96, 104, 109, 114, 1, 9, 19, 28, 36, 45, 53, 60, 69, 74, 82, 91, 95,
            102, 111, 119, 125, 132, 138, 143, 147, 152, 158, 1, 12, 23, 31, 38, 44, 52, 58, 68, 74,
            82, 88, 96, 105, 121, 131, 138, 144, 150, 156, 160, 164, 171, 179, 188, 196, 1, 9, 17, 26,
            34, 41, 46, 53, 62, 70, 1, 7, 14, 21, 27, 32, 37, 41, 48, 55, 62, 69, 73, 80,
            87, 94, 100, 107, 112, 118, 123, 1, 7, 15, 21, 26, 34, 43, 54, 62, 71, 79, 89, 98,
            107, 6, 13, 20, 29, 38, 46, 54, 63, 72, 82, 89, 98, 109, 118, 5, 15, 23, 31, 38,
            44, 53, 64, 70, 79, 87, 96, 104, 1, 6, 14, 19, 29, 35, 43, 6, 11, 19, 25, 34,
            43, 1, 16, 32, 52, 71, 91, 7, 15, 27, 35, 43, 55, 65, 73, 80, 88, 94, 103, 111,
            119, 1, 8, 18, 28, 39, 50, 59, 67, 76, 87, 97, 105, 5, 16, 21, 28, 35, 46, 54,
            62, 75, 84, 98, 1, 12, 26, 39, 52, 65, 77, 96, 13, 38, 52, 65, 77, 88, 99, 114,
            126, 1, 11, 25, 36, 45, 58, 73, 82, 91, 102, 1, 6, 16, 24, 31, 39, 47, 56, 65,
            73, 1, 18, 28, 43, 60, 75, 90, 105, 1, 11, 21, 28, 32, 37, 44, 54, 59, 62, 3,
            12, 21, 33, 44, 56, 68, 1, 20, 40, 61, 84, 112, 137, 160, 184, 207, 1, 14, 23, 36,
            45, 56, 64, 77, 89, 6, 14, 22, 29, 36, 44, 51, 60, 71, 78, 85, 7, 15, 24, 31,
            39, 46, 53, 64, 6, 16, 25, 33, 42, 51, 1, 12, 20, 29, 1, 12, 21, 1, 7, 16,
            23, 31, 36, 44, 51, 55, 63, 1, 8, 15, 23, 32, 40, 49, 4, 12, 19, 31, 39, 45,
            13, 28, 41, 55, 71, 1, 25, 52, 77, 103, 127, 154, 1, 17, 27, 43, 62, 84, 6, 11,
            22, 32, 41, 48, 57, 68, 75, 8, 17, 26, 34, 41, 50, 59, 67, 78, 1, 12, 21, 30,
            39, 47, 1, 11, 16, 23, 32, 45, 52, 11, 23, 34, 48, 61, 74, 1, 19, 40, 1, 14,
            23, 33, 6, 15, 21, 29, 1, 12, 20, 30, 1, 10, 16, 24, 29, 5, 12, 1, 16, 36,
            7, 31, 52, 15, 32, 1, 27, 45, 7, 28, 50, 17, 41, 68, 17, 51, 77, 4, 12, 19,
            25, 1, 7, 12, 22, 4, 10, 17, 1, 6, 12, 6, 1, 9, 5, 1, 10, 1, 6, 1,
            8, 1, 13, 27, 16, 43, 9, 35, 11, 40, 11, 1, 14, 1, 20, 18, 48, 20, 6, 26,
            20, 1, 31, 16, 1, 1, 1, 7, 35, 1, 1, 16, 1, 24, 1, 15, 1, 1, 8, 10,
            1, 1, 1, 1
    };

    /**
     * Number of ayahs of the sura with that number, or -1 when the number is not 1 to 114.
     */
    public static int getAyahCount(int sura) {
        // The array length, 114, is the highest sura number, so anything outside 1 to 114 gets -1
        // instead of an index error.
        if (sura < 1 || sura > SURA_NUM_AYAHS.length) {
            return -1;
        }
        // Sura numbers start at 1 and the array at 0, so sura 78 reads index 77, which holds 40.
        return SURA_NUM_AYAHS[sura - 1];
    }

    /**
     * The mushaf page, 1 to 604, that holds the verse: the last page that starts at or before it.
     */
    public static int getPage(int sura, int ayah) {
        // Page 1 is the answer for anything before the entry at index 1, including a sura number
        // of 0 or less.
        int page = 1;
        // Linear scan: the two page tables must keep the same length and rise together, because
        // the loop stops at the first page that starts after the verse. For sura 2, ayah 10, index
        // 1 starts at 2:1 and index 2 at 2:6, so page becomes 3; index 3 starts at 2:17, past the
        // verse, so the result is page 3.
        for (int i = 1; i < PAGE_SURA_START.length; i++) {
            if (PAGE_SURA_START[i] > sura
                    || (PAGE_SURA_START[i] == sura && PAGE_AYAH_START[i] > ayah)) {
                break;
            }
            // Index i is page i + 1; a sura number above 114 never breaks the loop and ends on
            // page 604.
            page = i + 1;
        }
        return page;
    }

    /**
     * The app's name of the sura with that number, or "সূরা n" for a sura the app does not hold.
     */
    public static String getSuraName(int sura) {
        // Matches on the number stored in each entry, not on the list position as getAyahTitle and
        // getSuraNameAt do.
        for (SalatNames.SurahInfo info : SalatNames.SURAHS) {
            if (info.number == sura) {
                return info.name;
            }
        }
        // The fallback gives a usable title, with the number in Bangla digits, for a sura number
        // the list does not contain.
        return "সূরা " + App.toBanglaNumber(sura);
    }

    /**
     * Title of an ayah of the sura at list index suraIndex of SalatNames.SURAHS, for example
     * "সূরা আন নাবা, আয়াত ৫". It also names a shared image file, so it holds no "/" or ":".
     */
    public static String getAyahTitle(Context context, int suraIndex, int ayah) {
        // suraIndex is a position in SalatNames.SURAHS, not a sura number, and an index out of
        // range throws ArrayIndexOutOfBoundsException.
        return "সূরা " + SalatNames.SURAHS[suraIndex].name + ", আয়াত " + App.toBanglaNumber(ayah);
    }

    /**
     * Display name of the sura at list index suraIndex, with "সূরা " before it when withPrefix is
     * true.
     */
    public static String getSuraNameAt(Context context, int suraIndex, boolean withPrefix) {
        final String name = SalatNames.SURAHS[suraIndex].name;
        return withPrefix ? "সূরা " + name : name;
    }

    /**
     * Download notification title for a range, for example "আন নাবা ১ - ৪০" or, across suras,
     * "আন নাবা ১ - আন-নাযিয়াত ৫". Gapless audio is kept per sura, so its title names only suras.
     */
    public static String getNotificationTitle(Context context, VersePosition start, VersePosition end,
                                              boolean gapless) {
        // With sura 78 as the example: 78:1 to 78:40 per ayah gives the name, 1, " - " and 40;
        // 78:1 to 79:5 per ayah gives both names, each with its ayah; gapless 78:1 to 78:40 gives
        // only the name.
        final StringBuilder title = new StringBuilder(getSuraName(start.sura));
        if (!gapless) {
            title.append(' ').append(App.toBanglaNumber(start.ayah));
        }
        // Across suras the end sura is always named; inside one sura only the end ayah is added,
        // and only when it differs from the start, so a single verse shows one number.
        if (end.sura != start.sura) {
            title.append(" - ").append(getSuraName(end.sura));
            if (!gapless) {
                title.append(' ').append(App.toBanglaNumber(end.ayah));
            }
        } else if (!gapless && end.ayah != start.ayah) {
            title.append(" - ").append(App.toBanglaNumber(end.ayah));
        }
        return title.toString();
    }

    /** The base URL setting, ending with "/". */
    public static String getAudioBaseUrl(SharedPreferences preferences) {
        // The default covers only a missing key, so an empty stored value is handled on the next
        // line.
        String url = preferences.getString(KEY_AUDIO_BASE_URL, DEFAULT_AUDIO_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_AUDIO_BASE_URL;
        }
        // Guarantees the trailing slash, so the base joins correctly with folder names appended
        // after it.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The reciter's remote folder. With addPlaceholders the file name pattern is appended, the
     * same layout as on the device: "%d/%d.mp3" (sura, ayah) per ayah, "%03d.mp3" (sura) for
     * gapless audio. Null when there is no reciter.
     */
    public static String getAudioUrl(AudioInfo audioInfo, boolean addPlaceholders) {
        // A missing reciter and one without a remote folder both yield null, which callers must
        // check before formatting.
        if (audioInfo == null || audioInfo.url == null) {
            return null;
        }
        String url = audioInfo.url;
        if (addPlaceholders) {
            // An empty or null gaplessDatabase means one file per ayah in a folder per sura:
            // formatting sura 78 and ayah 5 gives "78/5.mp3". A gapless reciter has one
            // zero-padded file per sura, so sura 5 gives "005.mp3".
            url += TextUtils.isEmpty(audioInfo.gaplessDatabase) ? "%d/%d.mp3" : "%03d.mp3";
        }
        return url;
    }

    /**
     * The reciter's folder on the device, or null when there is no reciter or no external
     * storage.
     */
    public static String getLocalAudioPath(Context context, AudioInfo audioInfo) {
        if (audioInfo == null) {
            return null;
        }
        // getExternalFilesDir returns null when shared storage is not available, and then there is
        // nowhere to keep audio.
        final File root = context.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        // The path is the external files folder, then the audio folder, then the reciter's path;
        // the folder is not created here.
        return new File(new File(root, AUDIO_DIRECTORY), audioInfo.path).getAbsolutePath();
    }

    /**
     * Intent for QuranDownloadService that fetches url (a pattern when the caller adds a verse
     * range) into the folder destination, with title on the notification.
     */
    public static Intent getDownloadIntent(Context context, String url, String destination, String title) {
        // The action and the three extras are the keys QuranDownloadService is addressed with; a
        // null url or destination from the helpers above is passed on unchanged.
        final Intent intent = new Intent(context, QuranDownloadService.class);
        intent.setAction(QuranDownloadService.ACTION_DOWNLOAD);
        intent.putExtra(QuranDownloadService.EXTRA_URL, url);
        intent.putExtra(QuranDownloadService.EXTRA_DESTINATION, destination);
        intent.putExtra(QuranDownloadService.EXTRA_NOTIFICATION_TITLE, title);
        return intent;
    }

    /**
     * Carries no extras, only the given action for AudioService.
     */
    public static Intent getAudioServiceIntent(Context context, String action) {
        final Intent intent = new Intent(context, AudioService.class);
        intent.setAction(action);
        return intent;
    }
}
