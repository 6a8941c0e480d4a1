/*
 * Builds Spannable text for views: a price pair with one price struck through or restyled,
 * case-insensitive highlighting of each occurrence of keywords, a clickable phrase placed into a
 * format string, and an image set between two texts. Each builder copies its input into a new
 * SpannableStringBuilder and sets spans over computed index ranges, and most of them return null
 * when a required input is null, empty or 0. The highlight overloads all lead to the
 * CharacterStyle version, which wraps the one style it is given in a fresh span for each match.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.text.CenterVerticalImageSpan;
import com.linecorp.linemusic.android.app.text.StyleClickableSpan;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public final class TextDecoratorHelper
{
    public static final String OK_FORMATTER = "{0}";
    public static final String OK_ENABLE_FORMATTER = "{0} ({1})";

    /**
     * Resolved once when the class loads, and used by setHighlightText.
     */
    private static final int DEFAULT_HIGHLIGHT_COLOR = ResourceHelper.getColor(R.color.default_green);

    /**
     * 문자열 정가:원문가 적용
     *
     * @param strikeCosting true 원가에 strike through, false면 판매가에 strike through
     */
    @Nullable
    public static Spannable applyStrikeThrough(String currentPrice,
                                               String previousPrice,
                                               int strikeColorPrice,
                                               boolean strikeCosting)
    {
        // The result is "current previous" with one space between; strikeCosting true spans the
        // current price, false spans the previous one. Example: "800" and "1,000" give "800
        // 1,000", and false spans indices 4 to 9.
        if (currentPrice == null || previousPrice == null) return null;

        int priceStartIdx;
        int priceEndIdx;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(currentPrice).append(" ");
        builder.append(previousPrice);

        if (strikeCosting)
        {
            priceStartIdx = 0;
            priceEndIdx = priceStartIdx + currentPrice.length();
        }
        else
        {
            priceStartIdx = currentPrice.length() + " ".length();
            priceEndIdx = priceStartIdx + previousPrice.length();
        }

        builder.setSpan(new StrikethroughSpan(), priceStartIdx, priceEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color and strike share one range, so only the marked price changes color.
        builder.setSpan(new ForegroundColorSpan(strikeColorPrice), priceStartIdx, priceEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * 문자열에 Appearance 적용
     *
     * @param strikeCosting true 원가에 appearance 적용, false면 판매가에 appearance 적용
     */
    @Nullable
    public static Spannable applyTextAppearance(@NonNull Context context,
                                                int appearance ,
                                                String currentPrice,
                                                String previousPrice,
                                                boolean strikeCosting)
    {
        // An appearance of 0 counts as missing input.
        if (appearance == 0 || currentPrice == null || previousPrice == null) return null;

        int priceStartIdx;
        int priceEndIdx;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(currentPrice).append(" ");
        builder.append(previousPrice);

        // The index layout matches applyStrikeThrough, but only a TextAppearanceSpan is set.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, appearance);

        if (strikeCosting)
        {
            priceStartIdx = 0;
            priceEndIdx = priceStartIdx + currentPrice.length();
        }
        else
        {
            priceStartIdx = currentPrice.length() + " ".length();
            priceEndIdx = priceStartIdx + previousPrice.length();
        }

        builder.setSpan(textAppearanceSpan, priceStartIdx, priceEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * TextView내의 특정 문자열에 Appearance 적용
     *
     * @param textSrc       appearance를 적용할 문자열
     * @param textTarget    appearance를 적용할 TextView에 지정된 특정 문자열
     * @param appearance    적용할 style
     *
     * @return Spannable
     */
    public static Spannable setTextAppearance(@NonNull Context context, final String textSrc, final String textTarget, int appearance)
    {
        if (TextUtils.isEmpty(textSrc) || TextUtils.isEmpty(textTarget) || appearance == 0) return null;

        int targetStartIdx;
        int targetEndIdx;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(textSrc);

        TextAppearanceSpan textAppearanceSpan;

        int srcIdx = 0;
        final int srcLength = textSrc.length();
        final int targetLength = textTarget.length();

        // Matching ignores case by searching lowered copies, while the spans go on the original
        // text at the same indices.
        final String LOWER_CASE_SRC = textSrc.toLowerCase();
        final String LOWER_CASE_TARGET = textTarget.toLowerCase();

        while (true)
        {
            if ((srcIdx = LOWER_CASE_SRC.indexOf(LOWER_CASE_TARGET, srcIdx)) == -1) break;

            // A new span is made for each match, because setting the same span object again moves
            // it instead of adding a second range.
            textAppearanceSpan = new TextAppearanceSpan(context, appearance);

            targetStartIdx = srcIdx;
            targetEndIdx = targetStartIdx + targetLength;

            builder.setSpan(textAppearanceSpan, targetStartIdx, targetEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Searching resumes one character after the match start, so overlapping matches are
            // all styled; for "aaa" and target "aa", spans cover 0 to 2 and 1 to 3.
            ++srcIdx;
            if (srcIdx >= srcLength)
            {
                break;
            }
        }

        return builder;
    }

    public static Spannable getBoldHighlight(String text, List<String> keywords)
    {
        // One StyleSpan serves every match through the per-match wrappers in getHighlight.
        return getHighlight(text, keywords, new StyleSpan(Typeface.BOLD));
    }

    public static Spannable getHighlight(String text, String keyword, @ColorInt int defulatHighlightColor)
    {
        List<String> keywords = new ArrayList<>();
        keywords.add(keyword);

        return getHighlight(text, keywords, defulatHighlightColor);
    }

    public static Spannable getHighlight(String text, List<String> keywords, @ColorInt int defulatHighlightColor)
    {
        return getHighlight(text, keywords, new ForegroundColorSpan(defulatHighlightColor));
    }

    /**
     * Returns null for empty text or a null style, and an unstyled copy when there are no
     * keywords. Each keyword is found ignoring case, overlaps included, and every match gets its
     * own CharacterStyle wrapper that delegates drawing to the shared style, since one span object
     * holds only one range.
     */
    public static Spannable getHighlight(final String text, final List<String> keywords, final CharacterStyle style)
    {
        if (TextUtils.isEmpty(text)) return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        if (style == null) return null;
        if (keywords == null || keywords.isEmpty()) return builder;

        final int ketywordsCount = keywords.size();

        for (int i = 0; i < ketywordsCount; i++)
        {
            final String keyword = keywords.get(i);

            // Empty or null keywords are skipped instead of being searched.
            if (TextUtils.isEmpty(keyword)) continue;

            final String lowerCaseText = text.toLowerCase();
            final String lowerCaseKeyword = keyword.toLowerCase();

            int textPos = 0;
            final int textLength = lowerCaseText.length();

            while (true)
            {
                if ((textPos = lowerCaseText.indexOf(lowerCaseKeyword, textPos)) == -1) break;

                builder.setSpan(new CharacterStyle()
                                {
                                    @Override
                                    public void updateDrawState(TextPaint tp)
                                    {
                                        style.updateDrawState(tp);
                                    }
                                },
                        textPos,
                        textPos + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ++textPos;
                if (textPos >= textLength)
                {
                    break;
                }
            }
        }

        return builder;
    }

    /**
     * 검색결과에서 특정 글자 추출
     */
    public static void setHighlightText(TextView targetView, final String text, final String keyword)
    {
        if (targetView == null) return;

        // Empty text gives a null Spannable, which the TextView shows as empty.
        targetView.setText(getHighlight(text, keyword, DEFAULT_HIGHLIGHT_COLOR));
    }

    public static Spannable getUnderline(final String text)
    {
        // The whole text is its own keyword, so a single underline spans all of it; empty text
        // yields null.
        List<String> keywords = new ArrayList<>();
        keywords.add(text);

        return getHighlight(text, keywords, new UnderlineSpan());
    }

    public static Spannable getStyleClickable(Context context,
                                              @StringRes int targetTextResId,
                                              @StringRes int clickTextResId,
                                              @ColorInt int clickTextColor,
                                              boolean clickTextUnderline,
                                              View.OnClickListener clickListener)
    {
        // Only a null context or a target resource id of 0 returns null.
        if (context == null || targetTextResId == 0) return null;

        Resources resources = context.getResources();

        final String INFO = resources.getString(targetTextResId);
        final String TARGET_TEXT = resources.getString(clickTextResId);
        final int TARGET_TEXT_LENGTH = TARGET_TEXT.length();
        final String STUB = "!!@@##$$";
        // Formatting with a marker first finds where the argument lands; the real phrase is then
        // formatted into the same spot and spanned for its length. Example: "Tap {0} now" with
        // click text "here" gives "Tap here now" and a span from 4 to 8, and a format with no slot
        // leaves startIdx at -1, so no span is set.
        final int startIdx = MessageUtils.format(INFO, STUB).indexOf(STUB);
        final int endIdx = startIdx + TARGET_TEXT_LENGTH;

        String desc = MessageUtils.format(INFO, TARGET_TEXT);

        StyleClickableSpan styleClickableSpan =
                new StyleClickableSpan(clickTextColor, clickTextUnderline, clickListener);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(desc);

        if (startIdx != -1 && TARGET_TEXT_LENGTH > 0)
        {
            builder.setSpan(styleClickableSpan, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    // 중간에 이미지를 삽입 할 수 있는 정렬 함수
    public static Spannable getInsertTextImage(Context context,
                                               CharSequence textBefore,
                                               CharSequence textAfter,
                                               int drawableId)
    {
        // Both texts and a drawable id are required; otherwise the result is null.
        if (context == null || TextUtils.isEmpty(textBefore) || TextUtils.isEmpty(textAfter)
                || drawableId == 0) return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A single space is added between two padding spaces, and the image span replaces it. This
        // keeps a gap on both sides of the image, for example "textBefore [img] textAfter".
        builder.append(textBefore).append(" ");
        int spanStart = builder.length();

        builder.append(" ");
        int spanEnd = builder.length();

        builder.append(" ").append(textAfter);

        CenterVerticalImageSpan image = new CenterVerticalImageSpan(
                context, drawableId);

        builder.setSpan(image, spanStart, spanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
