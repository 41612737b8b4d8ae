/*
 * Static helpers that build strings by concatenation or StringBuilder appends, plus one uptime
 * difference and one regex replacement through Kotlin's Regex. Methods that take a builder append
 * into it and return its whole content, not only the appended part.
 */
package app.util;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    /**
     * since must come from SystemClock.uptimeMillis, which does not advance in deep sleep; since
     * 1000 at now 1500 gives 500, boxed as a Long.
     */
    public static Long elapsedSince(long since) {
        return SystemClock.uptimeMillis() - since;
    }

    public static String describeRecycler(RecyclerView rv, StringBuilder a) {
        a.append(rv.toString());
        return a.toString();
    }

    public static String joinWithNumber (String prefix, int num) {
        return prefix + num;
    }

    /**
     * The fragment enters through its toString, and a null argument becomes the text "null" under
     * Java string concatenation.
     */
    public static String joinWithFragment(String id, Fragment fragment, String tag) {
        return id + fragment + tag;
    }

    public static String concat(String what, String url) {
        return what + url;
    }

    /**
     * The pattern is compiled on every call, and every match in input is replaced.
     */
    public static String regexReplace(String pattern, String input, String replacement) {
        return new kotlin.text.Regex(pattern).replace(input, replacement);
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder to, String what) {
        to.append(parser.getPositionDescription());
        to.append(what);
        return to.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }
}
