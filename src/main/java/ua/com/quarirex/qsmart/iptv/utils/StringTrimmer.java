/*
 * Strips runs of chosen characters from the start or end of a string. The single-char methods
 * remove every leading or trailing copy of one char, and the multi-char methods apply them once
 * per char of strTrim, in order.
 */
package ua.com.quarirex.qsmart.iptv.utils;

public final class StringTrimmer {
    static public String trimStartChar(
            String strSource, char chTrim) {
        int i, j;
        int nSrcLnth = strSource.length();
        for (i = 0; i < nSrcLnth; i++) {
            if (strSource.charAt(i) != chTrim) {
                break;
            }
        }
        // When the first char does not match, the source is returned as is; when every char
        // matches, i equals the length and the result is empty.
        if (i == 0) {
            return (strSource);
        }

        j = i;
        return (strSource.substring(j));
    }

    static public String trimStartChars(
            String strSource,
            String strTrim) {
        char []charsTrim = strTrim.toCharArray();
        for (char ch: charsTrim) {
            // Each char gets one pass in order, so a char exposed by a later pass stays: trimming
            // "ab" from "baab" leaves it unchanged at 'a', then drops the "b", giving "aab".
            strSource = trimStartChar(strSource, ch);
        }
        return (strSource);
    }

    static public String trimEndChar(
            String strSource, char chTrim) {
        int i;
        int nSrcLnth = strSource.length() - 1;
        for (i = nSrcLnth; i >= 0; i--) {
            if (strSource.charAt(i) != chTrim) {
                break;
            }
        }
        // i ends on the last kept char, or -1 when every char matches, which gives ""; an empty
        // source leaves i at -1 and is returned as is.
        if (i < nSrcLnth )
            strSource = strSource.substring(0, i+1);
        return (strSource);
    }

    static public String trimEndChars(
            String strSource,
            String strTrim) {
        for (char ch: strTrim.toCharArray()) {
            strSource = trimEndChar(strSource, ch);
        }
        return (strSource);
    }
}
