/*
 * Static string helpers: strip HTML markup, test for blank, phone, numeric, URL and email formats,
 * parse JSON and numbers with fallbacks instead of exceptions, format seconds as a clock, and read
 * a stream into text. The only shared state is the precompiled email pattern. parseJsonObject runs
 * isBlank and stripBom first, toPaddedBytes depends on isBlank, and toInt delegates to
 * parseIntOrDefault.
 */
package cn.com.teldadex.voice.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringHelper {
    private static final Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public static String stripHtml(String content) {
        if ( content == null ) {
            return "";
        }
        // Script and style blocks are removed with their bodies before the generic tag pass, which
        // would otherwise drop only the tags and leave their text; "<p>Hi<script>x</script></p>"
        // becomes "Hi".
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(content);
        content = m_script.replaceAll("");
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(content);
        content = m_style.replaceAll("");
        String regEx_html = "<[^>]+>";
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(content);
        content = m_html.replaceAll("");
        return content.trim();
    }

    /**
     * Only space, tab, carriage return and newline count as blank, so a string holding other
     * whitespace, such as a form feed, returns false.
     */
    public static boolean isBlank(String content) {
        if ( content == null || "".equals(content) ) {
            return true;
        }
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if ( c != ' ' && c != '\t' && c != '\r' && c != '\n' ) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        boolean isValid = false;
        try {
            // The whole string must be exactly eleven digits; a null argument makes the matcher
            // throw, which is caught and gives false.
            Pattern pattern = Pattern.compile("\\d{11}");
            Matcher matcher = pattern.matcher(phoneNumber);
            isValid = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    public static Boolean isNumeric(String str) {
        Boolean b = false;
        // At least one digit and nothing else, so "" and "-1" both give false.
        boolean flag = str.matches("^[0-9]+$");
        if ( flag ) {
            b = true;
        }
        return b;
    }

    public static boolean isHttpUrl(String url) {
        if ( TextUtils.isEmpty(url) ) {
            return false;
        }

        String regEx_html = "^(?i)(http|ftp|https)://";
        Pattern p = Pattern.compile(regEx_html);

        Matcher m = p.matcher(url);

        return m.find();
    }

    public static String trimOrEmpty(String text) {
        if ( text == null ) {
            text = "";
        }

        if ( "null".equals(text.trim()) ) {
            text = "";
        }

        return text.trim();
    }

    public static String replaceByRegex(String src, String regex, String replace){
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(src);
        String output = matcher.replaceAll(replace);
        return output;
    }

    /**
     * Minutes are neither padded nor rolled into hours: 5 gives "00:05", 75 gives "1:15" and 3605
     * gives "60:05".
     */
    public static String formatSeconds(int second) {
        if (second < 10) {
            return "00:" + "0" + second;
        }

        if (second < 60) {
            return "00:" + second;
        }

        int s = second % 60;
        if (s < 10) {
            return second / 60 + ":" + "0" + s;
        }

        return second / 60 + ":" + s;
    }

    /***
     * 截断，位填充
     */
    public static byte[] toPaddedBytes(String cleartext) {
        if (isBlank(cleartext)) {
            return null;
        }

        // Only the first 16 characters are kept. For each kept index i, byte i of the
        // default-charset encoding is written into a zero-filled 16-byte array, so "abc" yields
        // its three byte values followed by 13 zero bytes.
        if ( cleartext.length() > 16 ) {
            cleartext = cleartext.substring(0, 16);
        }

        byte[] paddedBytes = new byte[16];

        for (int i = 0; i < cleartext.length(); i++) {
            paddedBytes[i] |= cleartext.getBytes()[i];
        }

        return paddedBytes;
    }

    /**
     * 将输入流转换为String对象
     */
    public static String readStreamToString(InputStream inputStream) {
        StringBuffer resultData = new StringBuffer();
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String inputline = "";
        try {
            // readLine drops line terminators, so the lines are joined with no separator.
            while ((inputline = buffreader.readLine()) != null) {
                resultData.append(inputline);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // The caller's stream is closed whether or not reading failed, and errors during
            // closing are ignored.
            try {
                inputreader.close();
                buffreader.close();
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return resultData.toString();
    }

    /**
     * 解析字符串为JSON对象
     */
    public static JSONObject parseJsonObject(String jsonStr) {
        if ( StringHelper.isBlank(jsonStr) ) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // A leading byte order mark is removed first; a parse error yields null, the same
            // result as blank input.
            jsonObject = new JSONObject(stripBom(jsonStr));
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * 去掉 Byte Order Mark
     */
    public static String stripBom(String value) {
        String bom = "\uFEFF";
        if (value.startsWith(bom)) {
            return value.substring(1);
        }
        return value;
    }

    public static boolean isEmail(String email) {
        if ( email == null || email.trim().length() == 0 ) {
            return false;
        }

        return emailPattern.matcher(email).matches();
    }

    public static  boolean parseBooleanSafely(String value) {
        try {
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
        }
        return false;
    }

    public static int parseIntOrDefault(String value, int def) {
        int retVal = def;
        try {
            // Any parse failure, including null, empty or out-of-range text, leaves def as the
            // result.
            retVal = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * 解析失败时返回0
     */
    public static long parseLongOrZero(String value) {
        long retVal = 0;

        try {
            retVal = Long.parseLong(value);
        } catch (Exception e) {
        }

        return retVal;
    }

    public static int toInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        // Goes through toString, so Integer 7 gives 7 but Double 3.5 becomes "3.5" and gives 0.
        return parseIntOrDefault(obj.toString(), 0);
    }
}
