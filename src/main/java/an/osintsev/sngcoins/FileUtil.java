package an.osintsev.sngcoins;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;

/**
 * Локальный файл в кэше для выбранного документа: jxl пишет в него книгу,
 * затем вызывающий копирует файл в документ по Uri.
 */
public class FileUtil {
    private static final String DEF_NAME = "export.xls";

    public static File from(Context context, Uri uri) throws IOException {
        String name = getFileName(context, uri);
        File file = new File(context.getCacheDir(), name);
        if (file.exists() && !file.delete())
            throw new IOException("Cannot replace " + file);
        if (!file.createNewFile())
            throw new IOException("Cannot create " + file);
        return file;
    }

    // Имя документа (без каталогов) или имя по умолчанию
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) name = cursor.getString(index);
            }
        } catch (Throwable t) {
            name = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        if (name == null && uri != null) name = uri.getLastPathSegment();
        if (name != null) name = new File(name).getName();
        if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals(".."))
            name = DEF_NAME;
        return name;
    }
}
