/*
 * Holds shared date formats and the emoticon text codes with their drawable resources. The two
 * drawable arrays hold 14 and 9 entries, together matching the 23 codes, so read back to back they
 * pair with the codes by position.
 */
package com.valradex.hichat.widget;

import com.valradex.R;

import java.text.SimpleDateFormat;

public final class Emotion {

    /**
     * This pattern has no spaces or colons, unlike SDF2. SimpleDateFormat keeps internal state, so
     * these shared instances must not be used from several threads at once.
     */
    public final static SimpleDateFormat SDF1                 = new SimpleDateFormat("MM-dd_HH-mm-ss");
    public final static SimpleDateFormat SDF2                 = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * The ":-\\" literal is the three characters colon, dash, backslash.
     */
    public final static String          emoticonList[]       = new String[] {":-)", ";-)", ":-(", ":'(", "B-)",
        ":-*", ":-P", ":O", "O:-)", "=-O", ":-[", ":-$", ":-!", ":-\\", ":-D", "o_O", ":-X", "<3", "x-(", ":-/", ":-I",
        ":-zZ", ":-E" };

    public final static int             emoticonIdList[]     = new int[] { R.drawable.hichat_happy,
            R.drawable.hichat_winking, R.drawable.hichat_sad, R.drawable.hichat_crying, R.drawable.hichat_cool,
            R.drawable.hichat_kissing, R.drawable.hichat_tongue, R.drawable.hichat_yelling, R.drawable.hichat_angel,
            R.drawable.hichat_surprised, R.drawable.hichat_embarrassed, R.drawable.hichat_money,
            R.drawable.hichat_wrong, R.drawable.hichat_undecided };

    /**
     * Continues the code list from index 14: for example ":-D" at index 14 pairs with
     * hichat_laughing at index 0 here.
     */
    public final static int             emoticonIdList1[]    = new int[] { R.drawable.hichat_laughing,
            R.drawable.hichat_confused, R.drawable.hichat_lips_are_sealed, R.drawable.hichat_heart, R.drawable.hichat_mad,
            R.drawable.hichat_smirk, R.drawable.hichat_poker_face, R.drawable.hichat_sleep, R.drawable.hichat_vomit };
}
