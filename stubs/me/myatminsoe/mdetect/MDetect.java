package me.myatminsoe.mdetect;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.google.myanmartools.TransliterateU2Z;

/**
 * Stand-in for me.myatminsoe.mdetect (not served): init finds whether the device draws Unicode
 * Myanmar; where it does not, getText hands the text to myanmar-tools' Unicode-to-Zawgyi conversion.
 */
public final class MDetect {

    public static final MDetect INSTANCE = new MDetect();

    private final TransliterateU2Z unicodeToZawgyi = new TransliterateU2Z("Unicode to Zawgyi");
    private boolean unicode = true;

    private MDetect() {
    }

    public void init(Context context) {
        // A Unicode font stacks the second consonant under the first, so "က္က" is as wide as "က".
        Paint paint = new TextView(context).getPaint();
        unicode = paint.measureText("\u1000\u1039\u1000") == paint.measureText("\u1000");
    }

    public String getText(String text) {
        return unicode ? text : unicodeToZawgyi.convert(text);
    }
}
