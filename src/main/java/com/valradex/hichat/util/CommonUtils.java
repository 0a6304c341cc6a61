package com.valradex.hichat.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.valradex.R;
import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.common.Helper;
import com.valradex.hichat.widget.Emotion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers shared by the chat screens: emoticons, files, clipboard and the top activity.
 */
public class CommonUtils {

    /**
     * Matches any code of Emotion.emoticonList, taken literally.
     */
    public static Pattern buildEmoticonPattern() {
        StringBuilder regex = new StringBuilder();
        for (String emoticon : Emotion.emoticonList) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(emoticon));
        }
        return Pattern.compile(regex.toString());
    }

    /**
     * The drawable of an emoticon code, sized to its intrinsic bounds so that an ImageSpan can
     * draw it, or null for an unknown code. The first 14 codes map to emoticonIdList, the rest to
     * emoticonIdList1.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getEmoticonsDrawable(String key) {
        for (int i = 0; i < Emotion.emoticonList.length; i++) {
            if (Emotion.emoticonList[i].equals(key)) {
                int resId = i < Emotion.emoticonIdList.length ? Emotion.emoticonIdList[i]
                        : Emotion.emoticonIdList1[i - Emotion.emoticonIdList.length];
                Drawable drawable = Config.getContext().getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        }
        return null;
    }

    /**
     * Class name of the activity on top of this app's task, or "" when there is none.
     */
    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            if (top != null) {
                return top.getClassName();
            }
        }
        return "";
    }

    public static void copyToClipboard(Context context, String content) {
        Helper.copyToClipboard(context, content);
    }

    /**
     * Copies the file at src to dst, replacing dst. A failure is only logged.
     */
    public static void copy(String src, String dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            MLog.error(MLog.getStactTrace(e));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MLog.error(e.toString());
            }
        }
    }

    /**
     * Tells the user that the SD card is missing.
     */
    public static void createLoseSDCardNotice(Context context) {
        Toast.makeText(context, R.string.chat_lose_sdcard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean isExistsFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Writes data to the file at path, replacing it and creating missing parent directories.
     */
    public static void nmsStream2File(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
