/*
 * Holds a fixed table of eight faces, each with a bracketed display name, a transfer code and an
 * image. It converts text between those two forms and renders display names as images. Every
 * conversion scans for bracketed runs with one pattern and looks each run up in the table. Runs
 * not found in the table are left unchanged.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dralevo.squaredance.paiwu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换。发送和保存的是传输代码 [f01]..[f08]，显示和输入框里的是表情文字 [微笑] 等，
 * 显示时表情文字换成图片。
 */
public class FaceHelper {
    private static final String[] NAMES = {"微笑", "大笑", "流泪", "生气", "惊讶", "害羞", "鼓掌", "点赞"};
    private static final int[] RES = {R.mipmap.face_01, R.mipmap.face_02, R.mipmap.face_03, R.mipmap.face_04,
            R.mipmap.face_05, R.mipmap.face_06, R.mipmap.face_07, R.mipmap.face_08};
    /**
     * Matches one bracket pair holding at least one character and no bracket, so in [[微笑] only the
     * inner [微笑] matches, and [] matches nothing.
     */
    private static final Pattern BRACKETS = Pattern.compile("\\[[^\\[\\]]+\\]");
    /**
     * Filled once in the static block and only handed out read-only, so its order matches NAMES
     * and RES index for index.
     */
    private static final List<FaceInfo> FACES = new ArrayList<FaceInfo>();

    static {
        for (int i = 0; i < NAMES.length; i++) {
            // Index i gives display text "[" + NAMES[i] + "]" and a transfer code with i+1 padded
            // to two digits, e.g. i = 0 gives [f01] and i = 7 gives [f08].
            FACES.add(new FaceInfo("[" + NAMES[i] + "]", String.format("[f%02d]", i + 1), RES[i]));
        }
    }

    public static List<FaceInfo> getFaces() {
        return Collections.unmodifiableList(FACES);
    }

    /**
     * Linear search over the table, by transfer code or by display text; returns null when nothing
     * matches exactly.
     */
    private static FaceInfo find(String bracket, boolean byTransfer) {
        for (FaceInfo face : FACES) {
            if (bracket.equals(byTransfer ? face.transferText : face.faceText)) {
                return face;
            }
        }
        return null;
    }

    private static String replace(String text, boolean toFace) {
        if (text == null) {
            return null;
        }
        Matcher m = BRACKETS.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // With toFace the lookup is by transfer code and the replacement is display text, and
            // the reverse otherwise, e.g. with toFace true, hi[f01][x] becomes hi[微笑][x].
            FaceInfo face = find(m.group(), toFace);
            String to = face == null ? m.group() : (toFace ? face.faceText : face.transferText);
            // quoteReplacement stops a $ or backslash in the replacement from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(to));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 传输代码 -> 表情文字
     */
    public static String getFaceText(String transferText) {
        return replace(transferText, true);
    }

    /**
     * 表情文字 -> 传输代码（发送前）
     */
    public static String getTransferText(String editorText) {
        return replace(editorText, false);
    }

    /**
     * 把表情文字画成 size 像素大小的图片；没有表情时原样返回
     */
    static CharSequence toSpannable(Context context, CharSequence text, int size) {
        if (text == null) {
            return null;
        }
        Matcher m = BRACKETS.matcher(text);
        // Created only on the first known face, so text holding none comes back as the same
        // object.
        SpannableStringBuilder builder = null;
        while (m.find()) {
            FaceInfo face = find(m.group(), false);
            if (face == null) {
                continue;
            }
            if (builder == null) {
                builder = new SpannableStringBuilder(text);
            }
            Drawable drawable = context.getResources().getDrawable(face.resId);
            // Square images of the given pixel size cover the exact characters of the display
            // text, which stay in the string.
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder == null ? text : builder;
    }
}
