/*
 * Holds app-wide settings in static fields shared by the whole process, and stores some of them
 * with SharedPreferences. The font-size setters write through the static preferences field and
 * then update their cached copies. The notification flag and the last notification time use a
 * named private preferences file, opened from a Context that the caller passes in. A static table
 * maps two-letter country codes to two-number weekend entries. getAngle reads the six angle fields
 * by position.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.HashMap;

/**
 * Every field is static, so values last for the life of the process and any caller sees them
 * without an instance. Nothing in this class synchronizes reads or writes, so callers on different
 * threads coordinate themselves.
 */
public class PrayerSettings {
	/**
	 * Starts null and stays null until some caller stores a location, so readers must allow for
	 * null; lastCity behaves the same way. locationTime starts at 0 until it is assigned.
	 */
	public static Location lastLocation = null;
	public static String lastCity = null;
	public static long locationTime;

	/**
	 * calcOptionIndex starts at 0 and calcOptionName at null until other code assigns them;
	 * nothing here keeps the two consistent with each other.
	 */
	public static int calcOptionIndex = 0;
	public static String calcOptionName = null;

	/**
	 * Must be assigned before either Jumuah getter or either font-size setter runs, because those
	 * dereference it directly and throw NullPointerException while it is null. The Context-based
	 * methods below never touch it.
	 */
	public static SharedPreferences preferences = null;

	public static boolean wordByWord;

	/**
	 * Cached sizes read as 0 until assigned. The two setters below update these together with the
	 * stored keys fontSizeArabic and fontSizeTranslation.
	 */
	public static int arabicFontSize;
	public static int translationFontSize;

	/**
	 * Only an initial value; App loads the stored one.
	 */
	public static int defaultQari = 23;

	public static int convention;
	/**
	 * Doubles default to 0.0. getAngle maps index 0 to angle0, index 1 to angle1, and so on up to
	 * index 5 for angle5.
	 */
	public static double angle0;
	public static double angle1;
	public static double angle2;
	public static double angle3;
	public static double angle4;
	public static double angle5;

	public static int asrSchool;

	public static int higherLatitudeMode;

	public static int hijriAdjustment;

	public static int launchCount;
	public static String countryCode;
	public static int flag;

	/**
	 * Reads the stored value on each call and falls back to 30 when the key has never been
	 * written; for example, a fresh install returns 30.
	 */
	public static int getJumuahFirstCallMinutes() {
		return preferences.getInt("jumuah_first_call_delay", 30);
	}

	/**
	 * Defaults to true, so the feature counts as enabled until something stores false under this
	 * key.
	 */
	public static boolean isJumuahFirstCallEnabled() {
		return preferences.getBoolean("jumuah_first_call", true);
	}

	/**
	 * Opens the named private file from the given Context instead of using the static preferences
	 * field, so it works before that field is set. It returns -1 when no time has ever been
	 * stored.
	 */
	public static long getLastNotifiedTime(Context c) {
		return c.getSharedPreferences("muslimCompanionPrefs", Context.MODE_PRIVATE).getLong("timeLastNotificationPrayer", -1);
	}

	/**
	 * commit writes synchronously on the calling thread. Its boolean result is ignored, so a
	 * failed write is not reported to the caller.
	 */
	public static void setLastNotifiedTime(Context c, long value) {
		SharedPreferences.Editor editor = c.getSharedPreferences("muslimCompanionPrefs", Context.MODE_PRIVATE).edit();
		editor.putLong("timeLastNotificationPrayer", value);
		editor.commit();
	}

	/**
	 * Writes the same key that isAzanEnabled reads, in the same file; setting false here is the
	 * only shown way to make that method return false.
	 */
	public static void setNotifyPrayer(Context c, boolean value) {
		final SharedPreferences.Editor editor = c.getSharedPreferences("muslimCompanionPrefs", Context.MODE_PRIVATE).edit();
		editor.putBoolean("notifyPrayer", value);
		editor.commit();
	}

	/**
	 * Defaults to true when the key is absent, so notifications count as on until
	 * setNotifyPrayer(context, false) is called.
	 */
	public static boolean isAzanEnabled(Context c) {
		return c.getSharedPreferences("muslimCompanionPrefs", Context.MODE_PRIVATE).getBoolean("notifyPrayer", true);
	}

	/**
	 * Needs the static preferences field to be set first. The value is committed to storage before
	 * the cached field changes.
	 */
	public static void setArabicFontSize(int value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("fontSizeArabic", value);
		editor.commit();
		// Runs even when commit reported failure, so the cached size can differ from what storage
		// holds.
		arabicFontSize = value;
	}

	/**
	 * Follows the same order as setArabicFontSize: commit the key first, then update the cached
	 * field.
	 */
	public static void setTranslationFontSize(int value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("fontSizeTranslation", value);
		editor.commit();
		translationFontSize = value;
	}

	/**
	 * Returns the cached field, not the stored key, so it reflects only what the setter or other
	 * assigning code last put there.
	 */
	public static int getTranslationFontSize() {
		return translationFontSize;
	}

	/**
	 * The final modifier fixes only the reference; the map and its arrays stay mutable, and any
	 * caller that changes a returned array changes it for every later lookup. get returns null for
	 * a code that is not listed, or for one in another case, because keys are stored in lowercase.
	 */
	public static final HashMap<String,  int[]> countryWeekends = new HashMap<String, int[]>(); // keyed by ISO 3166-1 alpha-2 country code

	/**
	 * Instances hold no state of their own. The only reason to construct one is to call getAngle,
	 * which is not static.
	 */
	public PrayerSettings() {

	}

	static {
		// weekend data per country code
		countryWeekends.put("ad", new int[]{0, 1});
		// Runs once, when the class is initialized, so the table is full before any static member
		// can be used. Each put creates a new two-element array, so no two codes share an array.
		countryWeekends.put("af", new int[]{4, 0});
		countryWeekends.put("ag", new int[]{1, 1});
		countryWeekends.put("ai", new int[]{1, 1});
		countryWeekends.put("al", new int[]{4, 0});
		countryWeekends.put("am", new int[]{0, 1});
		countryWeekends.put("ao", new int[]{2, 1});
		countryWeekends.put("aq", new int[]{0, 1});
		countryWeekends.put("ar", new int[]{1, 1});
		countryWeekends.put("as", new int[]{0, 1});
		countryWeekends.put("at", new int[]{0, 1});
		countryWeekends.put("au", new int[]{0, 1});
		countryWeekends.put("aw", new int[]{1, 1});
		countryWeekends.put("ax", new int[]{0, 1});
		countryWeekends.put("az", new int[]{4, 0});
		countryWeekends.put("ba", new int[]{0, 1});
		countryWeekends.put("bb", new int[]{1, 1});
		countryWeekends.put("bd", new int[]{4, 0});
		countryWeekends.put("be", new int[]{0, 1});
		countryWeekends.put("bf", new int[]{2, 1});
		countryWeekends.put("bg", new int[]{0, 1});
		countryWeekends.put("bh", new int[]{0, 1});
		countryWeekends.put("bi", new int[]{2, 1});
		countryWeekends.put("bj", new int[]{2, 1});
		countryWeekends.put("bl", new int[]{1, 1});
		countryWeekends.put("bm", new int[]{1, 1});
		countryWeekends.put("bo", new int[]{1, 1});
		countryWeekends.put("bq", new int[]{1, 1});
		countryWeekends.put("br", new int[]{1, 1});
		countryWeekends.put("bs", new int[]{1, 1});
		countryWeekends.put("bt", new int[]{0, 1});
		countryWeekends.put("bv", new int[]{0, 1});
		countryWeekends.put("bw", new int[]{2, 1});
		countryWeekends.put("by", new int[]{0, 1});
		countryWeekends.put("bz", new int[]{1, 1});
		countryWeekends.put("ca", new int[]{1, 1});
		countryWeekends.put("cc", new int[]{0, 1});
		countryWeekends.put("cd", new int[]{2, 1});
		countryWeekends.put("cf", new int[]{2, 1});
		countryWeekends.put("cg", new int[]{2, 1});
		countryWeekends.put("ch", new int[]{0, 1});
		countryWeekends.put("ci", new int[]{2, 1});
		countryWeekends.put("ck", new int[]{0, 1});
		countryWeekends.put("cl", new int[]{1, 1});
		countryWeekends.put("cm", new int[]{2, 1});
		countryWeekends.put("cn", new int[]{0, 1});
		countryWeekends.put("co", new int[]{1, 1});
		countryWeekends.put("cr", new int[]{1, 1});
		countryWeekends.put("cu", new int[]{1, 1});
		countryWeekends.put("cv", new int[]{0, 1});
		countryWeekends.put("cw", new int[]{1, 1});
		countryWeekends.put("cx", new int[]{0, 1});
		countryWeekends.put("cy", new int[]{0, 1});
		countryWeekends.put("cz", new int[]{0, 1});
		countryWeekends.put("de", new int[]{0, 1});
		countryWeekends.put("dj", new int[]{2, 1});
		countryWeekends.put("dk", new int[]{0, 1});
		countryWeekends.put("dm", new int[]{1, 1});
		countryWeekends.put("do", new int[]{1, 1});
		countryWeekends.put("ec", new int[]{1, 1});
		countryWeekends.put("ee", new int[]{0, 1});
		countryWeekends.put("eg", new int[]{0, 1});
		countryWeekends.put("eh", new int[]{2, 1});
		countryWeekends.put("er", new int[]{2, 1});
		countryWeekends.put("es", new int[]{0, 1});
		countryWeekends.put("et", new int[]{2, 1});
		countryWeekends.put("fi", new int[]{0, 1});
		countryWeekends.put("fj", new int[]{0, 1});
		countryWeekends.put("fk", new int[]{0, 1});
		countryWeekends.put("fm", new int[]{0, 1});
		countryWeekends.put("fo", new int[]{0, 1});
		countryWeekends.put("fr", new int[]{0, 1});
		countryWeekends.put("ga", new int[]{2, 1});
		countryWeekends.put("gd", new int[]{1, 1});
		countryWeekends.put("ge", new int[]{0, 1});
		countryWeekends.put("gf", new int[]{1, 1});
		countryWeekends.put("gg", new int[]{0, 1});
		countryWeekends.put("gh", new int[]{2, 1});
		countryWeekends.put("gi", new int[]{0, 1});
		countryWeekends.put("gl", new int[]{1, 1});
		countryWeekends.put("gm", new int[]{2, 1});
		countryWeekends.put("gn", new int[]{2, 1});
		countryWeekends.put("gp", new int[]{1, 1});
		countryWeekends.put("gq", new int[]{2, 1});
		countryWeekends.put("gr", new int[]{0, 1});
		countryWeekends.put("gs", new int[]{1, 1});
		countryWeekends.put("gt", new int[]{1, 1});
		countryWeekends.put("gu", new int[]{0, 1});
		countryWeekends.put("gw", new int[]{2, 1});
		countryWeekends.put("gy", new int[]{1, 1});
		countryWeekends.put("hk", new int[]{0, 1});
		countryWeekends.put("hm", new int[]{1, 1});
		countryWeekends.put("hn", new int[]{1, 1});
		countryWeekends.put("hr", new int[]{0, 1});
		countryWeekends.put("ht", new int[]{1, 1});
		countryWeekends.put("hu", new int[]{0, 1});
		countryWeekends.put("ie", new int[]{0, 1});
		countryWeekends.put("il", new int[]{0, 1});
		countryWeekends.put("im", new int[]{0, 1});
		countryWeekends.put("in", new int[]{4, 1});
		countryWeekends.put("io", new int[]{2, 1});
		countryWeekends.put("iq", new int[]{2, 1});
		countryWeekends.put("ir", new int[]{0, 1});
		countryWeekends.put("is", new int[]{0, 1});
		countryWeekends.put("it", new int[]{0, 1});
		countryWeekends.put("je", new int[]{0, 1});
		countryWeekends.put("jm", new int[]{1, 1});
		countryWeekends.put("jp", new int[]{0, 1});
		countryWeekends.put("ke", new int[]{2, 1});
		countryWeekends.put("kg", new int[]{4, 0});
		countryWeekends.put("ki", new int[]{0, 1});
		countryWeekends.put("km", new int[]{2, 1});
		countryWeekends.put("kn", new int[]{1, 1});
		countryWeekends.put("kp", new int[]{0, 1});
		countryWeekends.put("kr", new int[]{0, 1});
		countryWeekends.put("ky", new int[]{1, 1});
		countryWeekends.put("kz", new int[]{4, 0});
		countryWeekends.put("lb", new int[]{2, 1});
		countryWeekends.put("lc", new int[]{1, 1});
		countryWeekends.put("li", new int[]{0, 1});
		countryWeekends.put("lk", new int[]{0, 1});
		countryWeekends.put("lr", new int[]{2, 1});
		countryWeekends.put("ls", new int[]{2, 1});
		countryWeekends.put("lt", new int[]{0, 1});
		countryWeekends.put("lu", new int[]{0, 1});
		countryWeekends.put("lv", new int[]{0, 1});
		countryWeekends.put("mc", new int[]{0, 1});
		countryWeekends.put("md", new int[]{0, 1});
		countryWeekends.put("me", new int[]{0, 1});
		countryWeekends.put("mf", new int[]{1, 1});
		countryWeekends.put("mg", new int[]{2, 1});
		countryWeekends.put("mh", new int[]{0, 1});
		countryWeekends.put("mk", new int[]{0, 1});
		countryWeekends.put("ml", new int[]{2, 1});
		countryWeekends.put("mn", new int[]{0, 1});
		countryWeekends.put("mo", new int[]{0, 1});
		countryWeekends.put("mp", new int[]{0, 1});
		countryWeekends.put("mq", new int[]{1, 1});
		countryWeekends.put("mr", new int[]{2, 1});
		countryWeekends.put("ms", new int[]{1, 1});
		countryWeekends.put("mt", new int[]{0, 1});
		countryWeekends.put("mu", new int[]{2, 1});
		countryWeekends.put("mw", new int[]{2, 1});
		countryWeekends.put("mx", new int[]{1, 1});
		countryWeekends.put("mz", new int[]{2, 1});
		countryWeekends.put("na", new int[]{2, 1});
		countryWeekends.put("nc", new int[]{0, 1});
		countryWeekends.put("ne", new int[]{2, 1});
		countryWeekends.put("nf", new int[]{0, 1});
		countryWeekends.put("ng", new int[]{2, 1});
		countryWeekends.put("ni", new int[]{1, 1});
		countryWeekends.put("nl", new int[]{0, 1});
		countryWeekends.put("no", new int[]{0, 1});
		countryWeekends.put("np", new int[]{0, 1});
		countryWeekends.put("nr", new int[]{0, 1});
		countryWeekends.put("nu", new int[]{0, 1});
		countryWeekends.put("nz", new int[]{0, 1});
		countryWeekends.put("pa", new int[]{1, 1});
		countryWeekends.put("pe", new int[]{1, 1});
		countryWeekends.put("pf", new int[]{0, 1});
		countryWeekends.put("pg", new int[]{0, 1});
		countryWeekends.put("pk", new int[]{4, 0});
		countryWeekends.put("pl", new int[]{0, 1});
		countryWeekends.put("pm", new int[]{1, 1});
		countryWeekends.put("pn", new int[]{0, 1});
		countryWeekends.put("pr", new int[]{0, 1});
		countryWeekends.put("ps", new int[]{0, 1});
		countryWeekends.put("pt", new int[]{0, 1});
		countryWeekends.put("pw", new int[]{0, 1});
		countryWeekends.put("py", new int[]{1, 1});
		countryWeekends.put("re", new int[]{2, 1});
		countryWeekends.put("ro", new int[]{0, 1});
		countryWeekends.put("rs", new int[]{0, 1});
		countryWeekends.put("ru", new int[]{0, 1});
		countryWeekends.put("rw", new int[]{2, 1});
		countryWeekends.put("sa", new int[]{3, 1});
		countryWeekends.put("sb", new int[]{0, 1});
		countryWeekends.put("sc", new int[]{2, 1});
		countryWeekends.put("sd", new int[]{2, 1});
		countryWeekends.put("se", new int[]{0, 1});
		countryWeekends.put("sh", new int[]{2, 1});
		countryWeekends.put("si", new int[]{0, 1});
		countryWeekends.put("sj", new int[]{0, 1});
		countryWeekends.put("sk", new int[]{0, 1});
		countryWeekends.put("sl", new int[]{2, 1});
		countryWeekends.put("sm", new int[]{0, 1});
		countryWeekends.put("sn", new int[]{2, 1});
		countryWeekends.put("so", new int[]{2, 1});
		countryWeekends.put("sr", new int[]{1, 1});
		countryWeekends.put("ss", new int[]{2, 1});
		countryWeekends.put("st", new int[]{2, 1});
		countryWeekends.put("sv", new int[]{1, 1});
		countryWeekends.put("sx", new int[]{1, 1});
		countryWeekends.put("sy", new int[]{2, 1});
		countryWeekends.put("sz", new int[]{2, 1});
		countryWeekends.put("tc", new int[]{1, 1});
		countryWeekends.put("td", new int[]{2, 1});
		countryWeekends.put("tf", new int[]{0, 1});
		countryWeekends.put("tg", new int[]{2, 1});
		countryWeekends.put("tj", new int[]{4, 0});
		countryWeekends.put("tk", new int[]{0, 1});
		countryWeekends.put("tm", new int[]{4, 0});
		countryWeekends.put("to", new int[]{0, 1});
		countryWeekends.put("tt", new int[]{1, 1});
		countryWeekends.put("tv", new int[]{0, 1});
		countryWeekends.put("tw", new int[]{0, 1});
		countryWeekends.put("tz", new int[]{2, 1});
		countryWeekends.put("ua", new int[]{0, 1});
		countryWeekends.put("ug", new int[]{2, 1});
		countryWeekends.put("um", new int[]{0, 1});
		countryWeekends.put("us", new int[]{1, 1});
		countryWeekends.put("uy", new int[]{1, 1});
		countryWeekends.put("uz", new int[]{0, 1});
		countryWeekends.put("va", new int[]{0, 1});
		countryWeekends.put("vc", new int[]{1, 1});
		countryWeekends.put("ve", new int[]{1, 1});
		countryWeekends.put("vg", new int[]{1, 1});
		countryWeekends.put("vi", new int[]{1, 1});
		countryWeekends.put("vu", new int[]{0, 1});
		countryWeekends.put("wf", new int[]{0, 1});
		countryWeekends.put("ws", new int[]{0, 1});
		countryWeekends.put("ye", new int[]{3, 1});
		countryWeekends.put("yt", new int[]{2, 1});
		countryWeekends.put("za", new int[]{2, 1});
		countryWeekends.put("zm", new int[]{2, 1});
		countryWeekends.put("zw", new int[]{2, 1});
	}


	/**
	 * Works as an index-based view over the six static angle fields. The result comes from the
	 * shared static values, not from this instance, so every instance returns the same number.
	 */
	public double getAngle(int index) {
		switch (index) {
			case 0:
				return angle0;
			case 1:
				return angle1;
			case 2:
				return angle2;
			case 3:
				return angle3;
			case 4:
				return angle4;
			case 5:
				return angle5;
			// Any index outside 0 to 5, including a negative one, returns 0 instead of throwing. A
			// caller therefore cannot tell a bad index from an angle that is really 0.
			default:
				return 0;
		}
	}


}
