package an.osintsev.sngcoins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Вход через Google, передаётся в Firebase Auth. Показывает, кто вошёл, даёт выйти,
 * хранит имя и город для обмена (APP_PREFERENCES_DISPLAYNAME, APP_PREFERENCES_DEFCITY в "mysettings").
 */
public class GoogleSignInActivity extends AppCompatActivity {
    private static final int RC_SIGN_IN = 9001;
    private final String APP_PREFERENCES = "mysettings";
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private SharedPreferences mSettings;
    private TextView t_status;
    private EditText e_name, e_city;
    private Button b_signin, b_signout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_google_sign_in);
        setTitle(getResources().getString(R.string.sign_title));

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        t_status = findViewById(R.id.sign_status);
        e_name = findViewById(R.id.sign_displayname);
        e_city = findViewById(R.id.sign_city);
        b_signin = findViewById(R.id.sign_in_button);
        b_signout = findViewById(R.id.sign_out_button);

        e_name.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), ""));
        e_city.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_DEFCITY), ""));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        updateUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Кнопка "Войти"
    public void ClickSignIn(View v) {
        try {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } catch (Throwable t) {
            Toast.makeText(this, getResources().getString(R.string.sign_failed) + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Кнопка "Выйти"
    public void ClickSignOut(View v) {
        mAuth.signOut();
        try {
            mGoogleSignInClient.signOut();
        } catch (Throwable t) {
            // выход из Google не обязателен: в приложении уже не вошли
        }
        updateUI();
    }

    // Кнопка "Сохранить": имя и город для обмена
    public void ClickSave(View v) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(getString(R.string.APP_PREFERENCES_DISPLAYNAME), e_name.getText().toString().trim());
        editor.putString(getString(R.string.APP_PREFERENCES_DEFCITY), e_city.getText().toString().trim());
        editor.commit();
        Toast.makeText(this, R.string.sign_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (account == null || account.getIdToken() == null) {
                    Toast.makeText(this, R.string.sign_failed, Toast.LENGTH_LONG).show();
                } else {
                    firebaseAuthWithGoogle(account);
                }
            } catch (ApiException e) {
                Toast.makeText(this, getResources().getString(R.string.sign_failed) + e.getStatusCode(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // при первом входе имя берём из аккаунта
                if (e_name.getText().toString().trim().length() == 0) {
                    String name = account.getDisplayName();
                    if (name == null && mAuth.getCurrentUser() != null)
                        name = mAuth.getCurrentUser().getDisplayName();
                    if (name != null) {
                        e_name.setText(name);
                        ClickSave(null);
                    }
                }
            } else {
                Toast.makeText(this, R.string.sign_failed, Toast.LENGTH_LONG).show();
            }
            updateUI();
        });
    }

    // Кто вошёл и какие кнопки доступны
    private void updateUI() {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            String who = user.getDisplayName() != null ? user.getDisplayName() : "";
            if (user.getEmail() != null) who = who.length() > 0 ? who + " (" + user.getEmail() + ")" : user.getEmail();
            if (who.length() == 0) who = user.getUid();
            t_status.setText(getResources().getString(R.string.sign_in_as, who));
            b_signin.setVisibility(View.GONE);
            b_signout.setVisibility(View.VISIBLE);
        } else {
            t_status.setText(R.string.sign_none);
            b_signin.setVisibility(View.VISIBLE);
            b_signout.setVisibility(View.GONE);
        }
    }
}
