package an.osintsev.sngcoins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseCloud;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Общие помощники: защита от двойного нажатия, монеты с разновидностями, сообщение,
 * коды из MD5 и записи на сервер Parse.
 */
public class MyCode {
    // время последнего нажатия (мс), для защиты от повторного нажатия
    static long button_pressed = 0;
    // _id монет, у которых есть разновидности (те же, что в res/xml/razn.xml)
    static List<Integer> idraznovid = Arrays.asList(1, 5, 1719);

    private static final String APP_PREFERENCES = "mysettings";

    // Сообщение с кнопкой OK
    static void alert(String text, Context context) {
        new AlertDialog.Builder(context, R.style.MyAlertDialog)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    // Строка в нижнем регистре; null даёт пустую строку
    static String Lower(String in) {
        if (in == null) return "";
        return in.toLowerCase(Locale.ROOT);
    }

    // Код из MD5 (hex): символы с шагом 3 с конца строки
    static String GetCode(String md5) {
        return pick(md5, 10, md5 == null ? 0 : md5.length() - 1, -3);
    }

    // Код из 8 символов MD5 (hex): чётные позиции с начала строки
    static String GetCode8(String md5) {
        return pick(md5, 8, 0, 2);
    }

    private static String pick(String md5, int count, int start, int step) {
        String s = Lower(md5);
        if (s.length() == 0) return "";
        StringBuilder out = new StringBuilder();
        int len = s.length();
        for (int i = 0; i < count; i++) {
            int pos = ((start + i * step) % len + len) % len;
            out.append(s.charAt(pos));
        }
        return out.toString();
    }

    // Профиль пользователя на сервере: имя и город из настроек, время онлайн ставит сервер
    static void UpdateOnline(String uid, Context context) throws com.parse.ParseException {
        SharedPreferences settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UID", uid);
        params.put("displayname", settings.getString(context.getString(R.string.APP_PREFERENCES_DISPLAYNAME), ""));
        params.put("city", settings.getString(context.getString(R.string.APP_PREFERENCES_DEFCITY), ""));
        ParseCloud.callFunction("UpdateOnline", params);
    }

    // Запись аналитики на сервер
    static void Analytics(String app, String id, int type, String text, Context context) throws com.parse.ParseException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app", app);
        params.put("UID", id);
        params.put("type", type);
        params.put("text", text);
        ParseCloud.callFunction("Analytics", params);
    }
}
