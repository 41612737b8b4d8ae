package app.util;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

/**
 * Small joining helpers. The StringBuilder variants append to the builder passed in and return its
 * whole content.
 */
public class StringHelper {

    /**
     * This uses uptime, so time in deep sleep is not counted. The result is a boxed Long.
     */
    public static Long elapsedSince(long since) {
        return SystemClock.uptimeMillis() - since;
    }

    public static String describeRecycler(RecyclerView rv, StringBuilder a) {
        a.append(rv.toString());
        return a.toString();
    }

    /**
     * joinWithNumber("f", 3) gives "f3", the key form ViewerPagerAdapter reads back.
     */
    public static String joinWithNumber (String now, int num) {
        return now + num;
    }

    public static String joinWithFragment(String id, Fragment fragment, String tag) {
        return id + fragment + tag;
    }

    public static String concat(String what, String url) {
        return what + url;
    }

    public static String formatTemplate(String template, String fromPatt, String toPatt) {
        return new kotlin.text.Regex(template).replace(fromPatt, toPatt);
    }

    public static String appendBoth(StringBuilder builderPatt, String fromPatt, String toPatt) {
        builderPatt.append(fromPatt);
        builderPatt.append(toPatt);
        return builderPatt.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder to, String what) {
        to.append(parser.getPositionDescription());
        to.append(what);
        return to.toString();
    }

    public static StringBuilder newBuilder(String fromPatt) {
        return new StringBuilder().append(fromPatt);
    }

    public static String concatThree(String concat, String patt, String to) {
        return concat + patt + to;
    }
}
