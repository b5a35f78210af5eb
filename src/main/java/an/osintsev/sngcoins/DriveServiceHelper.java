package an.osintsev.sngcoins;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Работа с Google Drive (REST API v3) и выбором файла через Storage Access Framework.
 * Все операции выполняются в фоновом потоке и возвращают Task.
 */
public class DriveServiceHelper {
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    // Создаёт файл name с содержимым content в Drive, возвращает его id
    public Task<String> createsaveFile(final String name, final String content, final String mime) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName(name)
                    .setMimeType(mime);
            ByteArrayContent body = new ByteArrayContent(mime, content.getBytes(StandardCharsets.UTF_8));
            File file = mDriveService.files().create(metadata, body).execute();
            if (file == null)
                throw new IOException("Null result when requesting file creation.");
            return file.getId();
        });
    }

    // Intent выбора файла заданного типа
    public Intent createFilePickerIntent(String mime) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        return intent;
    }

    // Читает выбранный файл: (имя, содержимое)
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name = null;
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) name = cursor.getString(nameIndex);
                }
            }
            if (name == null)
                throw new IOException("Empty cursor returned for file.");

            StringBuilder stringBuilder = new StringBuilder();
            try (InputStream is = contentResolver.openInputStream(uri)) {
                if (is == null)
                    throw new IOException("Cannot open " + uri);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
            }
            return Pair.create(name, stringBuilder.toString());
        });
    }
}
