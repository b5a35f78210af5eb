package an.osintsev.sngcoins;

import android.app.Application;

import com.parse.Parse;

/**
 * Приложение: подключает Parse. Идентификатор и адрес сервера берутся из ресурсов
 * (parse_app_id, parse_server), адрес указывает на сервер на этой машине.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server))
                .build());
    }
}
