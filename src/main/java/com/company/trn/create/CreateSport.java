/*
 * Lets a signed-in user create a new sport ad or edit an existing one in the Firestore "sport"
 * collection, with the mode chosen by the "Status" intent extra ("Create" or "Change"). onCreate
 * binds the views, loads the user's profile photo and city, and in edit mode loads the stored ad.
 * It then wires listeners that keep a live preview and a remaining-character counter current and
 * that show or hide fields by kind of sport. Menu actions first collapse whitespace, then check
 * the form with isSuccess. A failed check is flagged by sendError; a passing one either updates
 * the existing document field by field or goes through sendDB, which builds a new document and
 * opens a payment or moderation dialog.
 */
package com.company.trn.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.company.trn.BaseSwipeToDismissActivity;
import com.company.trn.ModerationDialog;
import com.company.trn.R;
import com.company.trn.dialogFragments.FreeOrPayDialogFragment;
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

/**
 * Needs a signed-in user and a "Status" extra, plus "idDoc" in edit mode. Status is compared with
 * equals on the returned string, so the extra must be present.
 */
public class CreateSport extends BaseSwipeToDismissActivity {

    public EditText titleEdit, textEdit, fromMenEdit, toMenEdit, cityName;
    public TextView cuntWordText;
    public Toolbar toolbar;
    public SeekBar partSeek;
    public TextView seekBarValue, cuntWordTitle, lvlText, menText, kindOfSportText, whatTeamText, nameSportText, titleTV, kindTV, whatTV;
    public Spinner kindOfSportSpin, whatTeamSpin, nameSport;
    /**
     * Option lists for the spinners. Position 1 of the kind list selects the team lists
     * (sportTeamList, whatTeamList); position 2 selects the single lists (sportSingleList,
     * whatPartnerList).
     */
    public String[] kindOfSportList, whatTeamList, whatPartnerList, sportTeamList, sportSingleList;
    public LinearLayout menLayout;
    public FirebaseAuth mAuth;
    public FirebaseFirestore db;
    /**
     * userData collects the fields of a new ad for sendDB. openData holds the starting content of
     * the ad's "openData" sub-document.
     */
    public Map<String, Object> userData, openData;
    public FirebaseUser user;
    public FreeOrPayDialogFragment dialogFragment;
    public ModerationDialog moderationDialog;
    /**
     * Set to 1 inside the query callback in sendDB and read by that method's loop.
     */
    public int idTaken = 0;
    /**
     * Random part of a new ad's id without the "sp_" prefix; it is passed to the payment dialog in
     * this form.
     */
    public String uniqiuId;
    /**
     * Arguments for FreeOrPayDialogFragment, filled in sendDB.
     */
    public Bundle argsPay;
    public CircleImageView profilePhoto;
    /**
     * Profile photo URL read in onCreate. It is written into the ad on both create and edit.
     */
    public String profilePhotoString;
    /**
     * The user's list of ad ids from the profile. Its size decides whether a new ad goes straight
     * out or to moderation.
     */
    public List<String> myAd;

    /**
     * Gives the spinner a new adapter over the list, replacing any earlier one. This lets the same
     * name and team spinners switch between the team and single lists.
     */
    public void createSpinner(String[] list, Spinner spinner) {
        ArrayAdapter<?> adapter =
                new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The form passes only if the title has at least 12 characters, the text at least 20 and the
     * city at least 2, and none of the three spinners shows the not_specifieds entry. For example,
     * an 11-character title fails whatever else is filled. The checks short-circuit in order, so
     * the kind spinner is tested before the name and team spinners.
     */
    public boolean isSuccess() {
        return titleEdit.getText().length() >= 12
                && textEdit.getText().length() >= 20
                && !kindOfSportSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))
                && !nameSport.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))
                && !whatTeamSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))
                && cityName.length() >= 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sport);

        toolbar = findViewById(R.id.toolbar);
        titleEdit = findViewById(R.id.create_sport_title);
        textEdit = findViewById(R.id.create_sport_text);
        fromMenEdit = findViewById(R.id.create_sport_from_count);
        toMenEdit = findViewById(R.id.create_sport_to_count);
        whatTeamSpin = findViewById(R.id.create_sport_what_team_sp);
        partSeek = findViewById(R.id.create_sport_lvl_prof);
        kindOfSportSpin = findViewById(R.id.create_sport_kind_sp);
        kindOfSportText = findViewById(R.id.create_Indoor_kind_sport_text);
        cuntWordTitle = findViewById(R.id.create_sport_title_cunt_word);
        cuntWordText = findViewById(R.id.create_sport_text_cunt_word);
        menText = findViewById(R.id.create_sport_count_text);
        menLayout = findViewById(R.id.create_sport_menLayoutCount);
        lvlText = findViewById(R.id.create_sport_lvl_prof_text);
        whatTeamText = findViewById(R.id.create_sport_what_team_text);
        nameSport = findViewById(R.id.create_sport_name);
        nameSportText = findViewById(R.id.create_sport_name_text);
        cityName = findViewById(R.id.create_sport_city_in_create_ads);
        titleTV = findViewById(R.id.create_sport_title_tv);
        kindTV = findViewById(R.id.create_sport_kind_tv);
        whatTV = findViewById(R.id.create_sport_what_team_tv);
        profilePhoto = findViewById(R.id.user_profile_photo_in_create_ad);

        // The current user is assumed non-null; user.getUid() is called below without a check.
        db = FirebaseFirestore.getInstance();
        userData = new HashMap<>();
        openData = new HashMap<>();
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();

        argsPay = new Bundle();

        // Loaded once here. The switch in the kind listener and the edit-mode loader both index
        // into these arrays.
        kindOfSportList = getResources().getStringArray(R.array.kind_of_sport);
        whatTeamList = getResources().getStringArray(R.array.what_team_sport);
        whatPartnerList = getResources().getStringArray(R.array.what_partner_sport);
        sportTeamList = getResources().getStringArray(R.array.sport_team);
        sportSingleList = getResources().getStringArray(R.array.sport_single);


        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because the toolbar was just installed as the
        // action bar. The up arrow falls to the default branch of onOptionsItemSelected, which
        // finishes.
        actionBar.setDisplayHomeAsUpEnabled(true);

        seekBarValue = findViewById(R.id.seekBar_value);
        // Keeps the label beside the level bar in step with it. The label text, not the number, is
        // what gets saved as "lvlProf".
        partSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the top value 10 is shown bare. Any other value gets a trailing "+", so 4
                // shows "4+" and 10 shows "10".
                if (progress == 10) {
                    seekBarValue.setText(String.valueOf(progress));
                } else {
                    seekBarValue.setText(progress + "+");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        createSpinner(kindOfSportList, kindOfSportSpin);

        // Edit mode: the stored ad is fetched, and the fields are filled when the read succeeds,
        // after onCreate has returned.
        if (getIntent().getStringExtra("Status").equals("Change")) {
            db.collection("sport").document(getIntent().getStringExtra("idDoc"))
                    .get()
                    .addOnSuccessListener(ds -> {
                        titleEdit.setText(ds.getString("Title"));
                        textEdit.setText(ds.getString("Text"));
                        cityName.setText(ds.getString("City"));


                        // Finds the stored kind text in the list and selects it. If no entry
                        // matches, the selection stays where it was, and neither branch below
                        // runs.
                        for (int i = 0; i < kindOfSportList.length; i++) {
                            if (kindOfSportList[i].equals(ds.getString("Kind of sport"))) {
                                kindOfSportSpin.setSelection(i);
                                break;
                            }
                        }

                        // A team sport shows the head-count fields. The kind spinner is hidden so
                        // the kind cannot be changed while editing; the listener that reacts to
                        // kind changes is only installed in create mode.
                        if (kindOfSportSpin.getSelectedItemPosition() == 1) {
                            menText.setVisibility(View.VISIBLE);
                            menLayout.setVisibility(View.VISIBLE);
                            whatTeamText.setText(getResources().getString(R.string.what_team));
                            whatTeamText.setVisibility(View.VISIBLE);
                            whatTeamSpin.setVisibility(View.VISIBLE);
                            lvlText.setVisibility(View.VISIBLE);
                            partSeek.setVisibility(View.VISIBLE);
                            seekBarValue.setVisibility(View.VISIBLE);
                            nameSportText.setVisibility(View.VISIBLE);
                            nameSport.setVisibility(View.VISIBLE);

                            kindOfSportSpin.setVisibility(View.GONE);
                            kindOfSportText.setVisibility(View.GONE);
                            // The adapters must be attached before the loops below, because
                            // setSelection indexes into the list now held by each spinner.
                            createSpinner(sportTeamList, nameSport);
                            createSpinner(whatTeamList, whatTeamSpin);

                            for (int i = 0; i < sportTeamList.length; i++) {
                                if (sportTeamList[i].equals(ds.getString("Name sport"))) {
                                    nameSport.setSelection(i);
                                    break;
                                }
                            }

                            for (int i = 0; i < whatTeamList.length; i++) {
                                if (whatTeamList[i].equals(ds.getString("What team"))) {
                                    whatTeamSpin.setSelection(i);
                                    break;
                                }
                            }

                            // Head counts are stored and restored as strings, not numbers.
                            fromMenEdit.setText(ds.getString("From men"));
                            toMenEdit.setText(ds.getString("To men"));
                        } else if (kindOfSportSpin.getSelectedItemPosition() == 2) {
                            menText.setVisibility(View.GONE);
                            menLayout.setVisibility(View.GONE);
                            nameSportText.setVisibility(View.VISIBLE);
                            nameSport.setVisibility(View.VISIBLE);
                            whatTeamText.setText(getResources().getString(R.string.what_team));
                            whatTeamText.setVisibility(View.VISIBLE);
                            whatTeamSpin.setVisibility(View.VISIBLE);
                            lvlText.setVisibility(View.VISIBLE);
                            partSeek.setVisibility(View.VISIBLE);
                            seekBarValue.setVisibility(View.VISIBLE);

                            kindOfSportSpin.setVisibility(View.GONE);
                            kindOfSportText.setVisibility(View.GONE);
                            createSpinner(sportSingleList, nameSport);
                            createSpinner(whatPartnerList, whatTeamSpin);

                            for (int i = 0; i < sportSingleList.length; i++) {
                                if (sportSingleList[i].equals(ds.getString("Name sport"))) {
                                    nameSport.setSelection(i);
                                    break;
                                }
                            }

                            for (int i = 0; i < whatPartnerList.length; i++) {
                                if (whatPartnerList[i].equals(ds.getString("What team"))) {
                                    whatTeamSpin.setSelection(i);
                                    break;
                                }
                            }
                        }
                        // The stored level may end in a "+" that is dropped before parsing, e.g.
                        // "5+" becomes progress 5 and "10" stays 10.
                        partSeek.setProgress(Integer.parseInt(ds.getString("lvlProf").replace("+", "")));

                    });


        }

        // Create mode prefills the city from the profile only when it has at least 2 characters,
        // the same minimum isSuccess applies. The null check must come first, because length() is
        // called on the same value.
        if (getIntent().getStringExtra("Status").equals("Create")) {

            db.collection("user").document(user.getUid()).get().addOnSuccessListener(ds -> {
                if (ds.getString("City") != null) {
                    if (ds.getString("City").length() >= 2) {
                        cityName.setText(ds.getString("City"));
                    }
                }
            });
        }

        // Shows how many characters the title still needs to reach 12, and mirrors the title into
        // the preview.
        titleEdit.addTextChangedListener(new TextWatcher() {

            int cunt = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example, a 7-character title gives 5, which is shown. At 12 or more the
                // value is 0 or negative and the counter is hidden.
                cunt = 12 - s.length();
                if (cunt <= 0) {
                    cuntWordTitle.setVisibility(View.GONE);
                } else {
                    cuntWordTitle.setVisibility(View.VISIBLE);
                }
                // An empty title shows the template text in the preview.
                if (s.length() == 0) {
                    titleTV.setText(getResources().getString(R.string.template_title));
                } else {
                    titleTV.setText(s);
                }
                cuntWordTitle.setText(String.valueOf(cunt));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same counter for the body text against its 20-character minimum. Unlike the title, the
        // body is not mirrored into a preview.
        textEdit.addTextChangedListener(new TextWatcher() {

            int cunt = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cunt = 20 - s.length();
                // The two conditions together cover every value. For example, 25 characters gives
                // -5 and hides the counter, and 3 characters gives 17 and shows it.
                if (cunt <= 0) {
                    cuntWordText.setVisibility(View.GONE);
                }
                if (cunt > 0) {
                    cuntWordText.setVisibility(View.VISIBLE);
                }


                cuntWordText.setText(String.valueOf(cunt));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //кнопки, заголовки
        nameSport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen sport name into the preview.
                kindTV.setText(parent.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        whatTeamSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen team or partner option into the preview.
                whatTV.setText(parent.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads the avatar into the form and keeps its URL. Both save paths read
        // profilePhotoString, and it stays null until this read succeeds.
        db.collection("user").document(user.getUid()).get().addOnSuccessListener(ds -> {
            Picasso.get().load(ds.getString("Photo")).into(profilePhoto);
            profilePhotoString = ds.getString("Photo");
        });
        // Only create mode reacts to kind changes. In edit mode the kind spinner is hidden, and
        // its effects are applied once by the loader above.
        if (getIntent().getStringExtra("Status").equals("Create")) {
            kindOfSportSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Position 0 hides every field that depends on the kind, leaving the name
                        // and team spinners without a visible choice.
                        case 0:
                            menText.setVisibility(View.GONE);
                            menLayout.setVisibility(View.GONE);
                            whatTeamText.setVisibility(View.GONE);
                            whatTeamSpin.setVisibility(View.GONE);
                            lvlText.setVisibility(View.GONE);
                            partSeek.setVisibility(View.GONE);
                            seekBarValue.setVisibility(View.GONE);
                            nameSportText.setVisibility(View.GONE);
                            nameSport.setVisibility(View.GONE);
                            break;
                        case 1:
                            menText.setVisibility(View.VISIBLE);
                            menLayout.setVisibility(View.VISIBLE);
                            whatTeamText.setText(getResources().getString(R.string.what_team));
                            whatTeamText.setVisibility(View.VISIBLE);
                            whatTeamSpin.setVisibility(View.VISIBLE);
                            lvlText.setVisibility(View.VISIBLE);
                            partSeek.setVisibility(View.VISIBLE);
                            seekBarValue.setVisibility(View.VISIBLE);
                            nameSportText.setVisibility(View.VISIBLE);
                            nameSport.setVisibility(View.VISIBLE);
                            // Each switch to a team sport attaches fresh adapters, replacing the
                            // lists of any earlier choice.
                            createSpinner(sportTeamList, nameSport);
                            createSpinner(whatTeamList, whatTeamSpin);
                            break;
                        case 2:
                            menText.setVisibility(View.GONE);
                            menLayout.setVisibility(View.GONE);
                            nameSportText.setVisibility(View.VISIBLE);
                            nameSport.setVisibility(View.VISIBLE);
                            // The single-sport layout relabels the team spinner with the
                            // what_partner text and hides the head-count row.
                            whatTeamText.setText(getResources().getString(R.string.what_partner));
                            whatTeamText.setVisibility(View.VISIBLE);
                            whatTeamSpin.setVisibility(View.VISIBLE);
                            lvlText.setVisibility(View.VISIBLE);
                            partSeek.setVisibility(View.VISIBLE);
                            seekBarValue.setVisibility(View.VISIBLE);
                            createSpinner(sportSingleList, nameSport);
                            createSpinner(whatPartnerList, whatTeamSpin);
                            break;


                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // rejects emoji and other symbol characters in the title
        InputFilter filter = (CharSequence sequence, int start, int end,
                              Spanned dest, int dstart, int dend) -> {
            // Checks every character of the inserted range. One match rejects the whole inserted
            // chunk by returning an empty string, so pasting "ab" plus an emoji inserts nothing.
            // Returning null keeps the input unchanged. Characters outside the basic plane arrive
            // as surrogate halves, which is how most emoji are caught.
            for (int i = start; i < end; i++) {
                if (Character.getType(sequence.charAt(i)) == Character.SURROGATE
                        || Character.getType(sequence.charAt(i)) == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        };

        // setFilters replaces any filters the layout set on this field, so this is the only filter
        // on the title.
        titleEdit.setFilters(new InputFilter[]{filter});



    }

    @Override
    public int getLayoutId() {
        // Returns the same layout that onCreate passes to setContentView.
        return R.layout.activity_create_sport;
    }

    @Override
    public boolean isActivityDraggable() {
        return true;
    }

    /**
     * Inflates the edit menu or the create menu by mode. It then strips the same fixed set of item
     * ids, leaving only the actions this screen handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getStringExtra("Status").equals("Change")) {
            getMenuInflater().inflate(R.menu.menu_change, menu);
        } else if (getIntent().getStringExtra("Status").equals("Create")) {
            getMenuInflater().inflate(R.menu.user_button_menu, menu);
        }
        for (int id : new int[]{R.id.save_id, R.id.ok_change, R.id.yes_2, R.id.resend, R.id.public_id, R.id.ok_create, R.id.cardButton, R.id.sendReq}) menu.removeItem(id);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fresh dialog instances are made on every menu tap. sendDB later attaches its arguments
        // to this instance of dialogFragment.
        dialogFragment = new FreeOrPayDialogFragment();
        moderationDialog = new ModerationDialog();
        // Any run of two or more whitespace characters, newlines included, becomes one space, so
        // "a  \n b" becomes "a b". This runs for every menu item, before validation and even
        // before the default branch finishes. Setting the text also fires the counter watchers.
        titleEdit.setText(titleEdit.getText().toString().replaceAll("[\\s]{2,}", " "));
        textEdit.setText(textEdit.getText().toString().replaceAll("[\\s]{2,}", " "));
        switch (item.getItemId()) {

            // Edit save. Each field is a separate Firestore update on the same document, sent
            // without waiting for any result. The toast and finish happen right away. The
            // head-count range is not checked on this path.
            case R.id.change_message_save:
                if (isSuccess()) {

                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("Photo", profilePhotoString);
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("Title", titleEdit.getText().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("Text", textEdit.getText().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("City", cityName.getText().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("Kind of sport", kindOfSportSpin.getSelectedItem().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("Name sport", nameSport.getSelectedItem().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("What team", whatTeamSpin.getSelectedItem().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("From men", fromMenEdit.getText().toString());
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("To men", toMenEdit.getText().toString());
                    // Level is saved as its label text, as sendDB does, e.g. "3+" or "10".
                    db.collection("sport").document(getIntent().getStringExtra("idDoc")).update("lvlProf", seekBarValue.getText().toString());
                    Toast.makeText(CreateSport.this, getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    sendError();
                }
                break;

            case R.id.menu_createAds_submitButton:
                if (isSuccess()) {
                    // Create submit. A team sport needs both head counts filled with from not
                    // above to; for example, 2 and 6 passes, and 8 and 5 does not. A single sport
                    // submits directly. Any other kind position does nothing.
                    switch (kindOfSportSpin.getSelectedItemPosition()) {
                        case 1:
                            if (!fromMenEdit.getText().toString().equals("") && !toMenEdit.getText().toString().equals("") &&
                                    Integer.parseInt(fromMenEdit.getText().toString()) <= Integer.parseInt(toMenEdit.getText().toString())) {
                                sendDB();
                            } else {
                                // Marks the head-count label when the range is not accepted.
                                // setError("") shows the error icon without a message.
                                if(!fromMenEdit.getText().toString().equals("") && !toMenEdit.getText().toString().equals("")) {
                                    if (Integer.parseInt(fromMenEdit.getText().toString()) <= Integer.parseInt(toMenEdit.getText().toString())) {
                                        menText.setError(null);
                                    } else {
                                        menText.setError("");
                                    }
                                } else {
                                    menText.setError("");
                                }
                            }
                            break;
                        case 2:
                            sendDB();
                            break;

                    }
                } else {
                    sendError();
                }
                break;

            // Any other item, including the up arrow, closes the screen without saving.
            default:
                finish();
                break;
        }
        return true;
    }

    /**
     * Builds a new ad and sends it through the profile checks below. Both timestamps are filled by
     * the server, not the device clock.
     */
    public void sendDB() {
        userData.put("Title", titleEdit.getText().toString());
        userData.put("Text", textEdit.getText().toString());
        userData.put("Kind of sport", kindOfSportSpin.getSelectedItem().toString());
        userData.put("Name sport", nameSport.getSelectedItem().toString());
        userData.put("What team", whatTeamSpin.getSelectedItem().toString());
        userData.put("City", cityName.getText().toString());
        userData.put("lvlProf", seekBarValue.getText().toString());
        userData.put("Date", FieldValue.serverTimestamp());
        userData.put("userId", user.getUid());

        // The alphabet has 62 characters. The loop below draws 28 of them into the builder with
        // SecureRandom.
        final String KEYS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        SecureRandom secureRandom = new SecureRandom();
        StringBuilder builder = new StringBuilder(28);

        boolean idChecked = false;
        while(!idChecked) {
            for (int i = 0; i < 28; i++) {
                builder.append(KEYS.charAt(secureRandom.nextInt(KEYS.length())));
            }
            String candidate = builder.toString();

            // Reads the whole user collection and compares each profile's "id" with the candidate.
            // A match sets idTaken from inside the callback.
            db.collection("user")
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (document.getString("id").equals(candidate)) {
                                    this.idTaken = 1;
                                    return;
                                }
                            }
                        }
                    });

            if(this.idTaken == 0) {
                idChecked = true;
            }
        }
        // The same random string is used in two forms: with the "sp_" prefix as the Firestore
        // document id, the stored "id" and the myAd entry, and without it in the dialog arguments,
        // which get the prefix separately as "collection_briefly".
        uniqiuId = builder.toString();
        userData.put("id", "sp_" + builder.toString() );
        userData.put("From men", fromMenEdit.getText().toString());
        userData.put("To men", toMenEdit.getText().toString());
        userData.put("DateUp", FieldValue.serverTimestamp());
        argsPay.putString("id", uniqiuId);
        argsPay.putString("collection", "sport");
        argsPay.putString("STATUS","1");
        argsPay.putString("collection_briefly","sp_");
        dialogFragment.setArguments(argsPay);

        // Records an ad-creation event in the AppMetrica analytics library.
        YandexMetrica.reportEvent("Создано объявление - спорт");


        // Continues only if the profile's "id" equals the user's uid. requireNonNull throws if the
        // profile has no "Photo".
        db.collection("user").document(user.getUid()).get().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                if (user.getUid().equals(task.getResult().getString("id"))) {
                    myAd = (List<String>) task.getResult().get("myAd");
                    userData.put("Photo", Objects.requireNonNull(task.getResult().getString("Photo")));
                    // Only confirmed accounts publish. A null myAd, or one with 3 or fewer
                    // entries, gives STATUS "1" and the payment-choice dialog. Four or more gives
                    // STATUS "0" and the moderation dialog. The count is taken before this ad is
                    // added, so a user with 3 ads still gets "1".
                    if(task.getResult().getString("Status").equals("Confirm")) {
                        if (myAd == null) {
                            userData.put("STATUS", "1");
                            dialogFragment.show(getSupportFragmentManager(), "custom");
                        } else if (myAd.size() <= 3) {
                            userData.put("STATUS", "1");
                            dialogFragment.show(getSupportFragmentManager(), "custom");
                        } else {
                            userData.put("STATUS", "0");
                            moderationDialog.show(getSupportFragmentManager(), "custom");

                        }
                        // After the dialog is opened, the new id is appended to the profile. The
                        // openData sub-document starts with "new comments" at "0", and the ad
                        // itself is written with userData.
                        db.collection("user").document(user.getUid()).update("myAd", FieldValue.arrayUnion("sp_" + uniqiuId));
                        openData.put("new comments", "0");
                        db.collection("sport").document("sp_" + uniqiuId).collection("openData").document("openData").set(openData);
                        db.collection("sport").document("sp_" + uniqiuId).set(userData);
                    } else {
                        // Unconfirmed accounts get a fresh verification email and a toast naming
                        // their mail address. Nothing is written to the sport collection.
                        user.sendEmailVerification();
                        Toast.makeText(CreateSport.this, "Аккаунт не подтверждён! На почту \n'" + task.getResult().getString("Mail") + "' было отправлено повторной подтверждение", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The ad's city is copied into the user profile only when the profile city is empty or
        // missing.
        db.collection("user").document(user.getUid()).get().addOnSuccessListener(document -> {
            if(document.getString("City") == null || document.getString("City").length() < 1) {
                db.collection("user").document(user.getUid()).update("City", cityName.getText().toString());
            }
        });
    }

    /**
     * Marks each failed check so the user sees what to fix. The title message is few_characters,
     * then the current length, then "/12)"; for example, a 7-character title ends in "7/12)".
     */
    public void sendError() {
        if (titleEdit.getText().length() < 12) {
            titleEdit.setError(getResources().getString(R.string.few_characters) + titleEdit.length() + "/12)");
        }
        if (textEdit.getText().length() < 20) {
            textEdit.setError(getResources().getString(R.string.few_characters) + textEdit.length() + "/20)");
        }

        // Error marks on the labels are set and also cleared here, so a field fixed since the last
        // attempt loses its mark.
        if (kindOfSportSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))) {
            kindOfSportText.setError("");
        } else {
            kindOfSportText.setError(null);
        }
        // The name and team spinners are only checked once a kind is chosen.
        if (!kindOfSportSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))) {
            if (nameSport.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))) {
                nameSportText.setError("");
            } else {
                nameSportText.setError(null);
            }
            if (whatTeamSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))) {
                whatTeamText.setError("");
            } else {
                whatTeamText.setError(null);
            }



        }
    }
}
