package ir.mirrajabi.searchdialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Longest common subsequence (LCS) of a text and a query, compared without case: the filter keeps
 * items whose LCS with the query is long enough, and the adapter colours the matched letters.
 */
public class StringsHelper {

    /**
     * For each character of text, whether it belongs to one longest common subsequence with query.
     */
    private static boolean[] lcsMatches(String text, String query) {
        int n = text.length();
        int m = query.length();
        // length[i][j]: LCS length of text from i and query from j
        int[][] length = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                length[i][j] = sameLetter(text.charAt(i), query.charAt(j)) ? length[i + 1][j + 1] + 1
                        : Math.max(length[i + 1][j], length[i][j + 1]);
            }
        }
        boolean[] matches = new boolean[n];
        int i = 0;
        int j = 0;
        while (i < n && j < m) {
            if (sameLetter(text.charAt(i), query.charAt(j))) {
                matches[i++] = true;
                j++;
            } else if (length[i + 1][j] >= length[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return matches;
    }

    private static boolean sameLetter(char a, char b) {
        return Character.toLowerCase(a) == Character.toLowerCase(b);
    }

    /**
     * The longest common subsequence, as it appears in a.
     */
    public static String lcs(String a, String b) {
        boolean[] matches = lcsMatches(a, b);
        StringBuilder lcs = new StringBuilder();
        for (int i = 0; i < matches.length; i++) {
            if (matches[i]) {
                lcs.append(a.charAt(i));
            }
        }
        return lcs.toString();
    }

    /**
     * The text with the letters of its longest common subsequence with query in the given colour.
     */
    public static SpannableStringBuilder highlightLCS(String text, String query, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        boolean[] matches = lcsMatches(text, query);
        for (int i = 0; i < matches.length; i++) {
            if (matches[i]) {
                builder.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
