/*
 * Runs a form screen for creating or editing a music listing stored in the Firestore "music"
 * collection. The intent's Status extra selects the mode: "Change" loads the document named by
 * idDoc into the form, and "Create" shows the create menu. The resend item saves edits through
 * saveShange, and the sendReq item builds a new document through sendDB. While the user types,
 * watchers count down the characters still needed and mirror the title, genre and goal into a
 * preview card. Both submit paths first collapse repeated whitespace and then check isSuccess; on
 * failure, sendError marks each invalid field.
 */
package com.company.trn.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.company.trn.BaseSwipeToDismissActivity;
import com.company.trn.ModerationDialog;
import com.company.trn.R;
import com.company.trn.dialogFragments.FreeOrPayDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import de.hdodenhof.circleimageview.CircleImageView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CreateMusic extends BaseSwipeToDismissActivity {

    /**
     * Loaded from string-array resources in onCreate, these back the two spinners and are searched
     * by exact string to restore a saved Genre or Goal.
     */
    public String[] genresMusicList;
    public String[] whoHadList;

    public Spinner genresMusicSpin, whoHadSpin;

    public Toolbar toolbar;

    /**
     * Countdown labels showing how many more characters the title (12) and the text (20) still
     * need.
     */
    public TextView cuntWordTitle, cuntWordText;

    public TextView genreText;
    public TextView goalText;
    public TextView fromCityText;
    public TextView menCountText;

    /**
     * Preview labels that mirror the title input and the two spinner selections.
     */
    public TextView titleTV, genreTV, goalTV;

    public EditText titleEdit;
    public EditText textEdit;
    public EditText fromMenEdit;
    public EditText toMenEdit;
    public EditText city;

    public CircleImageView profilePhoto;

    /**
     * Photo URL read from the user's document in onCreate; saveShange writes it into the edited
     * listing.
     */
    public String profilePhotoString;

    public ScrollView scrollView;

    /**
     * userData collects the fields of a new listing in sendDB, and openData holds the first
     * content of its openData subdocument.
     */
    public Map<String, Object> userData;
    public Map<String, Object> openData;
    public FirebaseFirestore db;

    public FirebaseAuth mAuth;
    public FirebaseUser user;

    public TextInputLayout cityInput;

    /**
     * Set to 1 by the id lookup in sendDB when some user document's id field equals the candidate
     * id.
     */
    public int idTaken = 0;
    /**
     * Arguments for FreeOrPayDialogFragment, filled in sendDB with the new id and the collection
     * names.
     */
    public Bundle argsPay;
    public FreeOrPayDialogFragment dialogFragment;
    public ModerationDialog moderationDialog;

    /**
     * Random 28-character id without the mus_ prefix; the Firestore document name is mus_ plus
     * this value.
     */
    public String uniqiuId;

    /**
     * The author's myAd array from the user document; its size decides the new listing's STATUS.
     */
    public List<String> myAd;

    /**
     * Yes/No radio pair for FromCity; isSuccess requires one of them to be checked.
     */
    public RadioButton fromCityNo;
    public RadioButton fromCityYes;

    /**
     * Wires views, watchers and spinner adapters, loads the author's photo and, in Change mode,
     * fills the form from the stored listing. The intent must carry a Status extra, because equals
     * is called on it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_music);

        db = FirebaseFirestore.getInstance();

        userData = new HashMap<>();
        openData = new HashMap<>();

        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        genresMusicList = getResources().getStringArray(R.array.genre_music);
        whoHadList = getResources().getStringArray(R.array.task_music);

        genresMusicSpin = findViewById(R.id.genresMusicSpin);
        whoHadSpin = findViewById(R.id.whoHadSpin);

        toolbar = findViewById(R.id.toolbarCreate);

        cuntWordTitle = findViewById(R.id.cuntWordTitle);
        cuntWordText = findViewById(R.id.cuntWordText);
        genreText = findViewById(R.id.genreText);
        goalText = findViewById(R.id.goalText);
        fromCityText = findViewById(R.id.fromCityText);
        menCountText = findViewById(R.id.fromMenText);

        city = findViewById(R.id.enterTextCity);

        scrollView = findViewById(R.id.scrCreateMusic);

        titleEdit = findViewById(R.id.enterTextTitle);
        textEdit = findViewById(R.id.enterTextText);
        fromMenEdit = findViewById(R.id.fromMen);
        toMenEdit = findViewById(R.id.forToMen);

        scrollView = findViewById(R.id.scrCreateMusic);

        profilePhoto = findViewById(R.id.profileImage);

        titleTV = findViewById(R.id.title);
        genreTV = findViewById(R.id.genre);
        goalTV = findViewById(R.id.goalTV);

        argsPay = new Bundle();

        fromCityNo = findViewById(R.id.no);
        fromCityYes = findViewById(R.id.yes);

        cityInput = findViewById(R.id.cityInput);


        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Title watcher: shows how many characters remain to the 12 minimum, hides the counter
        // once that is reached, and mirrors the text into the preview.
        titleEdit.addTextChangedListener(new TextWatcher() {
            int cunt = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: 5 characters typed gives 12 - 5 = 7; at 12 or more characters the value
                // is zero or negative and the counter is hidden.
                cunt = 12 - charSequence.length();

                if (cunt <= 0) cuntWordTitle.setVisibility(View.GONE);
                else cuntWordTitle.setVisibility(View.VISIBLE);

                // An empty title falls back to the template string, so the preview is never blank.
                if (charSequence.length() == 0)
                    titleTV.setText(getResources().getString(R.string.template_title));
                else
                    titleTV.setText(charSequence);

                cuntWordTitle.setText(String.valueOf(cunt));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same countdown for the body text, against the 20-character minimum that isSuccess uses;
        // the body has no preview.
        textEdit.addTextChangedListener(new TextWatcher() {
            int cunt = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                cunt = 20 - charSequence.length();
                if (cunt <= 0) cuntWordText.setVisibility(View.GONE);
                if (cunt > 0) cuntWordText.setVisibility(View.VISIBLE);
                cuntWordText.setText(String.valueOf(cunt));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each spinner selection is copied as text into its preview label.
        genresMusicSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                genreTV.setText(adapterView.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        whoHadSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                goalTV.setText(adapterView.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reads the signed-in user's document; Photo is shown in the avatar and kept in
        // profilePhotoString. A current user is required, since getUid is called directly.
        db.collection("user").document(user.getUid()).get()
                .addOnSuccessListener(document -> {

                            Picasso.get().load(document.getString("Photo")).into(profilePhoto);
                            profilePhotoString = document.getString("Photo");
                        }
                );


        // Items use simple_list_item_1 in the closed spinner and the standard dropdown layout when
        // the spinner is open.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, genresMusicList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genresMusicSpin.setAdapter(adapter);

        ArrayAdapter<String> adapterHad = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, whoHadList);
        adapterHad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        whoHadSpin.setAdapter(adapterHad);

        // Change mode: the listing named by the idDoc extra is read once, and its stored strings
        // are copied back into the form.
        if (getIntent().getStringExtra("Status").equals("Change")) {
            db.collection("music").document(getIntent().getStringExtra("idDoc")).get().addOnSuccessListener(document -> {
                titleEdit.setText(document.getString("Title"));
                textEdit.setText(document.getString("Text"));
                fromMenEdit.setText(document.getString("FromMen"));
                toMenEdit.setText(document.getString("ToMen"));


                // Spinner positions are restored by exact label match; if the stored Genre or Goal
                // is not in the current array, the spinner keeps its default position.
                for (int i = 0; i < genresMusicList.length; i++) {
                    if (genresMusicList[i].equals(document.getString("Genre"))) {
                        genresMusicSpin.setSelection(i);
                        break;
                    }
                }

                for (int i = 0; i < whoHadList.length; i++) {
                    if (whoHadList[i].equals(document.getString("Goal"))) {
                        whoHadSpin.setSelection(i);
                        break;
                    }
                }

                // FromCity must be present. The not_specified string stands for "no city", and
                // any other value is treated as a city name and shown in the city field.
                if (Objects.requireNonNull(document.getString("FromCity")).equals(getResources().getString(R.string.not_specified))) {
                    fromCityNo.setChecked(true);
                } else {
                    // setChecked does not run the click handling in onClick, so the city fields
                    // are made visible here directly.
                    fromCityYes.setChecked(true);
                    city.setVisibility(View.VISIBLE);
                    city.setText(document.getString("FromCity"));
                    cityInput.setVisibility(View.VISIBLE);
                }
            });
        }

        // Rejects an insertion if any of its characters is a surrogate (half of a supplementary
        // code point, as most emoji use) or an OTHER_SYMBOL character. Returning "" drops the
        // whole inserted span, and null keeps it unchanged. Example: pasting "Hi ☺" inserts
        // nothing, because ☺ is an OTHER_SYMBOL.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        };

        // Применяем фильтр к текстовому полю ввода.
        titleEdit.setFilters(new InputFilter[]{filter});
    }

    /**
     * Hooks for BaseSwipeToDismissActivity: the same layout that onCreate sets, with swipe
     * dragging enabled.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_create_music;
    }

    @Override
    public boolean isActivityDraggable() {
        return true;
    }

    /**
     * Inflates menu_change in Change mode and user_button_menu in Create mode, and nothing for any
     * other Status. It then strips a fixed set of item ids; removeItem ignores ids that a menu
     * lacks, so one list serves both menus.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getIntent().getStringExtra("Status").equals("Change")) {
            getMenuInflater().inflate(R.menu.menu_change, menu);
        } else if (getIntent().getStringExtra("Status").equals("Create")) {
            getMenuInflater().inflate(R.menu.user_button_menu, menu);
        }
        for (int id : new int[]{R.id.save_id, R.id.change_message_save, R.id.ok_change, R.id.yes_2, R.id.public_id, R.id.menu_createAds_submitButton, R.id.ok_create, R.id.cardButton}) menu.removeItem(id);
        return true;
    }

    /**
     * Handles resend (save edits) and sendReq (create); every other item, including the toolbar Up
     * arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fresh dialog instances are made on each menu click; sendDB later sets the arguments of
        // one and shows one of them.
        dialogFragment = new FreeOrPayDialogFragment();
        moderationDialog = new ModerationDialog();

        // Runs of two or more whitespace characters become one space before validation, so "Rock
        // band" counts as 9 characters, not 11. setText also re-runs the title watcher and filter.
        titleEdit.setText(titleEdit.getText().toString().replaceAll("[\\s]{2,}", " "));
        textEdit.setText(textEdit.getText().toString().replaceAll("[\\s]{2,}", " "));

        switch (item.getItemId()) {

            // Edit save: beyond isSuccess, a Yes choice needs a city of at least 2 characters;
            // otherwise only the FromCity label is flagged.
            case R.id.resend:
                if (isSuccess()) {
                    if (fromCityYes.isChecked() && city.length() >= 2) {
                        saveShange();
                    } else if (fromCityNo.isChecked()) {
                        saveShange();
                    } else {
                        fromCityText.setError("");
                    }
                } else {
                    sendError();
                }
                break;

            // Create: same checks, but a city that is too short goes to sendError instead.
            case R.id.sendReq:
                if (isSuccess()) {
                    if (fromCityYes.isChecked() && city.length() >= 2) {
                        sendDB();
                    } else if (fromCityNo.isChecked()) {
                        sendDB();
                    } else {
                        sendError();
                    }
                } else {
                    sendError();
                }
                break;

            default:
                finish();
                break;
        }
        return true;
    }

    /**
     * Writes each edited field to the listing named by idDoc as its own update call. The calls are
     * not awaited, so the toast and finish run straight after they are issued.
     */
    public final void saveShange() {
        db.collection("music").document(getIntent().getStringExtra("idDoc")).update("Photo", profilePhotoString);
        db.collection("music").document(getIntent().getStringExtra("idDoc")).update("Title", titleEdit.getText().toString());
        db.collection("music").document( getIntent().getStringExtra("idDoc")).update("Text", textEdit.getText().toString());
        db.collection("music").document( getIntent().getStringExtra("idDoc")).update("FromMen", fromMenEdit.getText().toString());
        db.collection("music").document( getIntent().getStringExtra("idDoc")).update("ToMen", toMenEdit.getText().toString());
        db.collection("music").document( getIntent().getStringExtra("idDoc")).update("Genre", genresMusicSpin.getSelectedItem().toString());
        db.collection("music").document( getIntent().getStringExtra("idDoc")).update("Goal", whoHadSpin.getSelectedItem().toString());

        // FromCity stores the not_specified string for No, the same value the Change-mode loader
        // checks for.
        if (fromCityNo.isChecked())
            db.collection("music").document( getIntent().getStringExtra("idDoc")).update("FromCity", getResources().getString(R.string.not_specified));
        else if (fromCityYes.isChecked())
            db.collection("music").document( getIntent().getStringExtra("idDoc")).update("FromCity", city.getText().toString());

        Toast.makeText(this, getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * True when the title has 12 or more characters and the text 20 or more, neither spinner is on
     * the not_specifieds entry, a FromCity radio is checked, and both people counts are filled
     * with from not above to. The && chain short-circuits, so the parses run only on non-empty
     * text, and a non-numeric value throws NumberFormatException. Example: from 2 and to 5 passes;
     * from 6 and to 4 fails.
     */
    public boolean isSuccess() {
        return titleEdit.getText().length() >= 12 &&
                textEdit.getText().length() >= 20 &&
                !genresMusicSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)) &&
                !whoHadSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)) &&
                (fromCityNo.isChecked() || fromCityYes.isChecked()) &&
                !fromMenEdit.getText().toString().equals("") &&
                !toMenEdit.getText().toString().equals("") &&
                Integer.parseInt(fromMenEdit.getText().toString()) <= Integer.parseInt(toMenEdit.getText().toString());
    }

    /**
     * Builds the new listing in userData and draws a random id. It then reads the author's
     * document to set Photo and STATUS, add the id to myAd, and write the listing with its
     * openData subdocument.
     */
    public void sendDB() {
        userData.put("Title", titleEdit.getText().toString());
        userData.put("Text", textEdit.getText().toString());
        userData.put("FromMen", fromMenEdit.getText().toString());
        userData.put("ToMen", toMenEdit.getText().toString());
        // Also stores the range as one display string; from 2 and to 5 give "2 - 5".
        userData.put("от человек и до", fromMenEdit.getText().toString() + " - " + toMenEdit.getText().toString());
        userData.put("Genre", genresMusicSpin.getSelectedItem().toString());
        userData.put("Goal", whoHadSpin.getSelectedItem().toString());
        // DateUp and Date are both server timestamps, which Firestore fills in when the write is
        // applied.
        userData.put("DateUp", FieldValue.serverTimestamp());

        if (fromCityNo.isChecked())
            userData.put("FromCity", getResources().getString(R.string.not_specified));
        else if (fromCityYes.isChecked())
            userData.put("FromCity", city.getText().toString());

        userData.put("Date", FieldValue.serverTimestamp());
        userData.put("userId", user.getUid());

        // Each of the 28 characters is drawn uniformly by SecureRandom from 62 digits and letters.
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(28);
        String SYMBOLS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        // Generate a random id and repeat while it is marked as already taken
        do {
            for (int j = 0; j < 28; j++)
                password.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));

            String candidate = password.toString();
            db.collection("user").get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            assert task.getResult() != null;
                            for (QueryDocumentSnapshot document : task.getResult())
                                if (Objects.requireNonNull(document.getString("id")).equals(candidate)) {
                                    idTaken = 1;
                                    break;
                                }
                        }
                    });
        }
        while (idTaken == 1);

        // This one id string is reused for the document name, the myAd entry and the dialog
        // arguments.
        uniqiuId = password.toString();

        // The document's own id field carries the mus_ prefix, which is mus_ followed by the 28
        // random characters.
        userData.put("id", "mus_" + password.toString());

        // The dialog gets the bare id and the mus_ prefix separately, in collection_briefly,
        // together with the collection name and a STATUS of 1.
        argsPay.putString("id", uniqiuId);
        argsPay.putString("collection", "music");
        argsPay.putString("STATUS", "1");
        argsPay.putString("collection_briefly", "mus_");
        dialogFragment.setArguments(argsPay);

        // Reports an analytics event for a created music listing.
        YandexMetrica.reportEvent("Создано объявление - музыка");
        db.collection("user").document(user.getUid()).get()
                .addOnCompleteListener(task -> {
                    // Goes on only if the read succeeded and the document's id field equals the
                    // signed-in uid; otherwise nothing is written and no dialog is shown.
                    if (task.isSuccessful() && user.getUid().equals(Objects.requireNonNull(task.getResult()).getString("id"))) {
                        myAd = (List<String>) task.getResult().get("myAd");

                        // The listing's Photo comes from this fresh read, not from
                        // profilePhotoString; a missing Photo throws through requireNonNull.
                        userData.put("Photo", Objects.requireNonNull(task.getResult().getString("Photo")));

                        // Only a Status of Confirm allows publishing; any other value resends the
                        // verification email and shows a toast with the stored Mail.
                        if (task.getResult().getString("Status").equals("Confirm")) {
                            // STATUS is 1 with FreeOrPayDialogFragment while the user has at most
                            // 3 earlier listings, and from 4 on it is 0 with ModerationDialog.
                            // Example: a myAd of size 3 gives 1, and size 4 gives 0.
                            if (myAd == null) {
                                userData.put("STATUS", "1");
                                dialogFragment.show(getSupportFragmentManager(), "custom");
                            } else if (myAd.size() <= 3) {
                                userData.put("STATUS", "1");
                                dialogFragment.show(getSupportFragmentManager(), "custom");
                            } else if (myAd.size() > 3) {
                                userData.put("STATUS", "0");
                                moderationDialog.show(getSupportFragmentManager(), "custom");
                            }

                            // arrayUnion adds the new mus_ id to myAd, skipping it if the same
                            // value is already there.
                            db.collection("user").document(user.getUid()).update("myAd", FieldValue.arrayUnion("mus_" + uniqiuId));
                            openData.put("new comments", "0");

                            // The openData subdocument starts with a "new comments" count stored
                            // as the string "0".
                            db.collection("music").document("mus_" + uniqiuId).collection("openData").document("openData").set(openData);

                            // STATUS and Photo are put into userData before this set, so they are
                            // part of the single write that creates the listing.
                            db.collection("music").document("mus_" + uniqiuId).set(userData);
                        } else {
                            user.sendEmailVerification();
                            Toast.makeText(this, getResources().getString(R.string.acc_not_verify_1) + task.getResult().getString("Mail") + getResources().getString(R.string.acc_not_verify_2), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Flags each field that fails its isSuccess rule; setError("") shows the error icon without a
     * message, and setError(null) clears it.
     */
    public void sendError() {
        // The message shows the current length against the minimum, as few_characters followed by,
        // for example, 7/12).
        if (titleEdit.getText().length() < 12)
            titleEdit.setError(getResources().getString(R.string.few_characters) + titleEdit.length() + "/12)");

        if (textEdit.getText().length() < 20)
            textEdit.setError(getResources().getString(R.string.few_characters) + textEdit.getText().length() + "/20)!");

        if (genresMusicSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)))
            genreText.setError("");
        else genreText.setError(null);

        if (whoHadSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)))
            goalText.setError("");
        else goalText.setError(null);

        // Empty counts are checked first, so parseInt runs only on non-empty text; a from value
        // above to is flagged as well.
        if (fromMenEdit.getText().toString().equals("") || toMenEdit.getText().toString().equals(""))
            menCountText.setError("");
        else if (Integer.parseInt(fromMenEdit.getText().toString()) > Integer.parseInt(toMenEdit.getText().toString()))
            menCountText.setError("");
        else menCountText.setError(null);

        if (fromCityYes.isChecked() || fromCityNo.isChecked()) fromCityText.setError(null);
        else fromCityText.setError("");
    }

    /**
     * Handles the FromCity radio clicks by view id: No hides the city field, and Yes shows it and
     * fills it from the user's City when that is non-empty.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no:
                city.setVisibility(View.GONE);
                cityInput.setVisibility(View.GONE);
                break;
            case R.id.yes:
                city.setVisibility(View.VISIBLE);
                cityInput.setVisibility(View.VISIBLE);

                db.collection("user").document(user.getUid()).get()
                        .addOnSuccessListener(document -> {
                            // A missing City throws through requireNonNull, and an empty City
                            // leaves whatever is already typed.
                            if (!Objects.requireNonNull(document.getString("City")).equals(""))
                                city.setText(document.getString("City"));
                        });

                // post defers the scroll until after the pending layout pass, so the city field
                // that was just made visible is included when the view scrolls to the bottom.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));

                break;
        }
    }
}
