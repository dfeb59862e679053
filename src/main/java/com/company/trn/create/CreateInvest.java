/*
 * Runs the screen for creating a new investment announcement or editing an existing one, chosen by
 * the "Status" intent extra ("Create" or "Change"). onCreate binds the form and fills both
 * duration spinners. It also wires watchers that keep a live preview of the title, abbreviated sum
 * range and return period up to date, and in "Change" mode it loads the stored "investments"
 * document into the form. The options menu drives submission: isSuccess checks the form, sendError
 * marks what failed, and valid input goes to sendDB for a new document or to saveChange for
 * field-by-field updates. Both convert methods write the shared TMP and DISPLAY fields that the
 * watchers and both submit paths read.
 */
package com.company.trn.create;

import android.annotation.SuppressLint;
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
import android.widget.SeekBar;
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

/**
 * Form activity whose views are bound once in onCreate and then read directly by the validation
 * and submit methods below.
 */
public class CreateInvest extends BaseSwipeToDismissActivity {
    //DATABASE & VARIABLES
    public FirebaseFirestore db ;
    /**
     * Field map for a new announcement document, filled in sendDB and written only after the
     * author's profile check passes.
     */
    public Map<String, Object> userData ;
    /**
     * Holds the "new comments" counter that is written to the new document's openData subdocument.
     */
    public Map<String, Object> openData;
    public FirebaseAuth mAuth;
    public FirebaseUser user;
    public Toolbar toolbar ;
    public Spinner durationSpin,durationReturnSpin;
    public String[] durationList,durationReturnList;
    public  RadioButton innovationYes,innovationNo;
    /**
     * Random part of a new document id, without the "inv_" prefix; set in sendDB.
     */
    public String uniqiuId ;
    /**
     * Set to 1 by a user-query callback in sendDB when a user document's "id" equals a generated
     * candidate.
     */
    public int idTaken = 0;
    public EditText fromSum,toSum,titleEdit,textEdit;
    /**
     * Digit characters of the last converted sum, indexed by position to build the abbreviated
     * form.
     */
    public char[] fromInvestTMP, toInvestTMP;
    /**
     * Abbreviated sums shown in the preview; "*" stands for an empty field until a convert method
     * replaces it.
     */
    public String fromInvestDISPLAY = "*" , toInvestDISPLAY = "*";
    public ScrollView scrollView ;
    public TextView titleTV ,sumInvestTv,returnMoneyTV;
    /**
     * Profile photo URL read from the user's document in onCreate, later copied into the edited
     * announcement by saveChange.
     */
    public String profilePhotoString ;

    //CITY
    public TextInputLayout cityInput ;
    /**
     * City field that is shown only while fromCityYes is chosen; submission requires at least 2
     * characters in it then.
     */
    public EditText city ;
    public RadioButton fromCityNo,fromCityYes;
    public TextView fromCityText;

    //TEXTVIEWS FOR ERRORS
    public TextView cuntWordTitle,cuntWordText,innovationText,sumText,durationText,durationReturnText ;

    //SENT ELEMENTS
    public Bundle argsPay ;
    /**
     * Dialog created on each create tap; sendDB gives it argsPay and shows it when the
     * announcement goes out with STATUS "1".
     */
    public FreeOrPayDialogFragment dialogFragment ;
    /**
     * Dialog shown by sendDB instead of dialogFragment when the author already has more than 3
     * entries in myAd.
     */
    public ModerationDialog moderationDialog;
    public CircleImageView profilePhoto ;
    //SEEKBAR
    public TextView seekBarValue;
    /**
     * Share percentage picker; its listener mirrors the value as "N%" in seekBarValue, which is
     * the text that gets stored.
     */
    public SeekBar partSeek ;

    /**
     * The author's list of existing announcement ids, read from the profile in sendDB to choose
     * between the pay and moderation dialogs.
     */
    public List<String> myAd ;


    /**
     * Abbreviates fromSum into fromInvestDISPLAY by reading leading digits and cutting, not
     * rounding, to one decimal. Below 1000 the text is used as is. From 1000 "k" is appended, and
     * from 1,000,000 the money_abbr string. A zero decimal digit is dropped. For example, 4500
     * gives "4.5k", 4590 also gives "4.5k", 12000 gives "12k" and 1500000 gives "1.5" plus
     * money_abbr. Text that is not a whole number makes parseInt throw. Values of 1,000,000,000 or
     * more match no branch and leave the previous display value.
     */
    public void convertFromSumInvest(){
        fromInvestTMP = fromSum.getText().toString().toCharArray();
        // The digit indexes below assume the text has no leading zeros or sign, so that its length
        // matches the numeric range; "0500" parses as 500 and is shown as typed.
        if(Integer.parseInt(fromSum.getText().toString()) < 1000 ){
            fromInvestDISPLAY = fromSum.getText().toString()   ;
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 1000 && Integer.parseInt(fromSum.getText().toString()) < 10000){
            fromInvestTMP = fromSum.getText().toString().toCharArray();
            // For four-digit numbers, index 1 is the hundreds digit; for 1000 it is "0", so the
            // result is "1k".
            if(Character.toString(fromInvestTMP[1]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] + "k";
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + "." + fromInvestTMP[1]+"k";
            }
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 10000 && Integer.parseInt(fromSum.getText().toString()) < 100000){
            // For five-digit numbers, the first two digits are the thousands and index 2 is the
            // decimal digit; 25300 gives "25.3k".
            if(Character.toString(fromInvestTMP[2]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1]) +"k";
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1])+"." + fromInvestTMP[2]+"k";
            }
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 100000 && Integer.parseInt(fromSum.getText().toString()) < 1000000){
            // For six-digit numbers, three digits come before the point; 120000 gives "120k" and
            // 123400 gives "123.4k".
            if(Character.toString(fromInvestTMP[3]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1]) +fromInvestTMP[2] +"k";
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1])+fromInvestTMP[2] + "." + fromInvestTMP[3]+"k";
            }
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 1000000 && Integer.parseInt(fromSum.getText().toString()) < 10000000){
            // Millions repeat the thousands pattern one band higher with the money_abbr suffix;
            // 7000000 gives "7" plus money_abbr.
            if(Character.toString(fromInvestTMP[1]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] +getResources().getString(R.string.money_abbr);
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + "." + fromInvestTMP[1]+getResources().getString(R.string.money_abbr);
            }
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 10000000 && Integer.parseInt(fromSum.getText().toString()) < 100000000){
            if(Character.toString(fromInvestTMP[2]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1]) +getResources().getString(R.string.money_abbr);
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1])+"." + fromInvestTMP[2]+getResources().getString(R.string.money_abbr);
            }
        }
        else if(Integer.parseInt(fromSum.getText().toString()) >= 100000000 && Integer.parseInt(fromSum.getText().toString()) < 1000000000){
            // Hundreds of millions use three leading digits; 250000000 gives "250" plus
            // money_abbr.
            if(Character.toString(fromInvestTMP[3]).equals("0")){
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1]) +fromInvestTMP[2] + getResources().getString(R.string.money_abbr);
            }
            else{
                fromInvestDISPLAY = fromInvestTMP[0] + Character.toString(fromInvestTMP[1])+fromInvestTMP[2] + "." + fromInvestTMP[3]+getResources().getString(R.string.money_abbr);
            }
        }
    }


    /**
     * Same abbreviation as convertFromSumInvest, applied to toSum and written to toInvestTMP and
     * toInvestDISPLAY; for example, 99000 gives "99k" and 3200000 gives "3.2" plus money_abbr.
     * Text that is not a whole number makes parseInt throw, and values of 1,000,000,000 or more
     * keep the previous display value.
     */
    public void convertToSumInvest(){
        toInvestTMP = toSum.getText().toString().toCharArray();
        if(Integer.parseInt(toSum.getText().toString()) < 1000 ){
            toInvestDISPLAY = toSum.getText().toString() ;
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 1000 && Integer.parseInt(toSum.getText().toString()) < 10000){
            toInvestTMP = toSum.getText().toString().toCharArray();
            // A four-digit value such as 8050 has "0" at index 1, so it shows as "8k".
            if(Character.toString(toInvestTMP[1]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] + "k";
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + "." + toInvestTMP[1]+"k";
            }
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 10000 && Integer.parseInt(toSum.getText().toString()) < 100000){
            if(Character.toString(toInvestTMP[2]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1]) +"k";
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1])+"." + toInvestTMP[2]+"k";
            }
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 100000 && Integer.parseInt(toSum.getText().toString()) < 1000000){
            if(Character.toString(toInvestTMP[3]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1]) +toInvestTMP[2] +"k";
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1])+toInvestTMP[2] + "." + toInvestTMP[3]+"k";
            }
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 1000000 && Integer.parseInt(toSum.getText().toString()) < 10000000){
            // In the millions band, index 1 is the hundred-thousands digit; 2900000 gives "2.9"
            // plus money_abbr.
            if(Character.toString(toInvestTMP[1]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] +getResources().getString(R.string.money_abbr);
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + "." + toInvestTMP[1]+getResources().getString(R.string.money_abbr);
            }
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 10000000 && Integer.parseInt(toSum.getText().toString()) < 100000000){
            if(Character.toString(toInvestTMP[2]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1]) +getResources().getString(R.string.money_abbr);
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1])+"." + toInvestTMP[2]+getResources().getString(R.string.money_abbr);
            }
        }
        else if(Integer.parseInt(toSum.getText().toString()) >= 100000000 && Integer.parseInt(toSum.getText().toString()) < 1000000000){
            if(Character.toString(toInvestTMP[3]).equals("0")){
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1]) +toInvestTMP[2] + getResources().getString(R.string.money_abbr);
            }
            else{
                toInvestDISPLAY = toInvestTMP[0] + Character.toString(toInvestTMP[1])+toInvestTMP[2] + "." + toInvestTMP[3]+getResources().getString(R.string.money_abbr);
            }
        }
    }

    //CHECK ERROR IN FORM
    public boolean isSuccess(){
        // True only when the title has at least 12 characters, the text at least 20, one
        // innovation option is checked, both sums are non-empty and neither spinner shows
        // not_specifieds. It does not compare the two sums; the create path checks that separately
        // and sendError marks it.
        return !(titleEdit.getText().length() < 12) && !(textEdit.getText().length() < 20) && !(!innovationNo.isChecked() && !innovationYes.isChecked())
                && !fromSum.getText().toString().equals("")
                && !toSum.getText().toString().equals("")
                && !durationSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds))
                && !durationReturnSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds));
    }

    //CITY RADIO BUTTONS
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Radio click handler for the city choice; "No" hides both the field and its layout, and
        // "Yes" shows them.
        switch (view.getId()) {
            case R.id.fromCityNo:
                city.setVisibility(View.GONE);
                cityInput.setVisibility(View.GONE);
                break;
            case R.id.fromCityYes:
                city.setVisibility(View.VISIBLE);
                cityInput.setVisibility(View.VISIBLE);
                // Prefills the city from the user's profile when the stored "City" is not empty;
                // requireNonNull throws if the profile has no "City" field.
                db.collection("user").document(user.getUid()).get().addOnSuccessListener(document -> {
                    if(!Objects.requireNonNull(document.getString("City")).equals("")){
                        city.setText(document.getString("City"));
                    }
                });
                // Posted so the scroll runs after the newly shown field has been laid out, which
                // lets the view reach the real bottom.
                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before the code below, because the watchers and listeners are
        // attached to these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invest);

        db = FirebaseFirestore.getInstance();
        userData = new HashMap<>();
        openData = new HashMap<>();
        mAuth = FirebaseAuth.getInstance();
        // user is assumed to be signed in; the profile lookups below call getUid on it.
        user = mAuth.getCurrentUser();

        //XML ELEMENTS
        toolbar = findViewById(R.id.toolbar);
        durationSpin  = findViewById(R.id.duration);
        durationReturnSpin  = findViewById(R.id.duration_return);
        innovationYes = findViewById(R.id.inno_yes);
        innovationNo = findViewById(R.id.inno_no);
        titleEdit = findViewById(R.id.title_edit);
        textEdit = findViewById(R.id.text_invest);
        fromSum = findViewById(R.id.from_sum_ed);
        toSum = findViewById(R.id.to_sum_ed);
        scrollView = findViewById(R.id.scrollvie);
        titleTV = findViewById(R.id.title_tv);
        sumInvestTv = findViewById(R.id.sum_invest_tv);
        returnMoneyTV = findViewById(R.id.return_money);
        profilePhoto = findViewById(R.id.profile_photo);
        cityInput = findViewById(R.id.city_input);
        city = findViewById(R.id.city);
        fromCityNo = findViewById(R.id.fromCityNo);
        fromCityYes = findViewById(R.id.fromCityYes);
        fromCityText = findViewById(R.id.from_city_text);
        cuntWordTitle = findViewById(R.id.cuntWordTitle);
        cuntWordText = findViewById(R.id.cuntWordText);
        innovationText = findViewById(R.id.innovation_text);
        sumText = findViewById(R.id.sum_text);
        durationText = findViewById(R.id.duration_text);
        durationReturnText = findViewById(R.id.duration_return_text);
        argsPay = new Bundle();
        seekBarValue = findViewById(R.id.seekBar_value);
        partSeek = findViewById(R.id.part_seek);

        //REWORK TOOLBAR
        setSupportActionBar(toolbar);
        // Enables the up arrow; its tap reaches the default branch of onOptionsItemSelected, which
        // closes the screen.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The "Status" extra must be present, or equals is called on null. "Change" also needs
        // "idDoc", the id of the document to edit.
        if(getIntent().getStringExtra("Status").equals("Change")){
            // The success listener runs on the main thread after onCreate returns. By then
            // durationList, durationReturnList and the seek bar listener below are set, so the
            // loops and setProgress can use them.
            db.collection("investments").document(getIntent().getStringExtra("idDoc")).get().addOnSuccessListener(document -> {
                titleEdit.setText(document.getString("Title"));
                textEdit.setText(document.getString("Text"));
                // A stored "FromCity" equal to not_specified means no city; any other value checks
                // Yes and shows it in the city field.
                if(Objects.requireNonNull(document.getString("FromCity")).equals(getResources().getString(R.string.not_specified)) ){
                    fromCityNo.setChecked(true);

                }
                else{
                    fromCityYes.setChecked(true);
                    city.setVisibility(View.VISIBLE);
                    city.setText(document.getString("FromCity"));
                }
                if(Objects.requireNonNull(document.getString("FromCity")).equals(getResources().getString(R.string.not_specified)) ){
                    fromCityNo.setChecked(true);
                }
                else{
                    fromCityYes.setChecked(true);
                    city.setVisibility(View.VISIBLE);
                    city.setText(document.getString("FromCity"));
                    cityInput.setVisibility(View.VISIBLE);
                }
                // Only the exact yes string checks Yes; any other stored value checks No.
                if(Objects.requireNonNull(document.getString("Innovation")).equals(getResources().getString(R.string.yes))){
                    innovationYes.setChecked(true);
                }
                else{
                    innovationNo.setChecked(true);
                }
                // Sums are stored as digit strings, so setting them fires the sum watchers and
                // rebuilds the preview range.
                fromSum.setText(document.getString("FromSum"));
                toSum.setText(document.getString("ToSum"));
                //LIST TIME DEADLINE
                for (int i = 0; i < durationList.length; i++) {
                    if (durationList[i].equals(document.getString("Duration"))) {
                        durationSpin.setSelection(i);
                        break;
                    }
                }
                //LIST TIME RETURN MONEY
                for (int i = 0; i < durationReturnList.length; i++) {
                    if (durationReturnList[i].equals(document.getString("DurationReturn"))) {
                        durationReturnSpin.setSelection(i);
                        break;
                    }
                }
                // "Persent" is stored with a trailing "%", as written from seekBarValue; stripping
                // the last character turns "45%" into progress 45.
                assert document.getString("Persent") != null;
                partSeek.setProgress(Integer.parseInt(document.getString("Persent").substring(0,document.getString("Persent").length()-1)));
            });
        }

        //FILL SPINNERS FROM ARRAYS

        durationList = getResources()
                .getStringArray(R.array.duration_java);
        ArrayAdapter<?> adapterduration = new ArrayAdapter<Object>(this,
                android.R.layout.simple_list_item_1, durationList);
        adapterduration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpin.setAdapter(adapterduration);

        durationReturnList = getResources()
                .getStringArray(R.array.duration_java);
        ArrayAdapter<?> adapterduration_return = new ArrayAdapter<Object>(this,
                android.R.layout.simple_list_item_1, durationReturnList);
        adapterduration_return.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationReturnSpin.setAdapter(adapterduration_return);

        //SEEKBAR PROGASS
        partSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
                // Keeps the label in the "N%" form that sendDB and saveChange store as "Persent";
                // 30 gives "30%".
                seekBarValue.setText(progresValue+"%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });


        //TEXT WATCHERS EDIT TEXT
        titleEdit.addTextChangedListener(new TextWatcher() {
            // Remaining characters before the 12-character title minimum.
            public int cunt = 0;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 5 characters the counter shows 7; at 12 or more it is hidden, though the
                // value is still set.
                cunt = 12 - s.length();
                if(cunt <= 0){
                    cuntWordTitle.setVisibility(View.GONE);
                }
                else{
                    cuntWordTitle.setVisibility(View.VISIBLE);
                }
                // count is the number of characters this edit inserted, so the preview shows the
                // template title whenever an edit inserts nothing, such as a deletion; otherwise
                // it mirrors the whole title.
                if(count == 0){
                    titleTV.setText(getResources().getString(R.string.template_title));
                }
                else{
                    titleTV.setText(s);
                }
                cuntWordTitle.setText(String.valueOf(cunt));
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        textEdit.addTextChangedListener(new TextWatcher() {
            public int cunt = 0;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same countdown as the title, against the 20-character text minimum; 15
                // characters show 5.
                cunt = 20 - s.length();
                if(cunt <= 0){
                    cuntWordText.setVisibility(View.GONE);
                }
                if(cunt > 0){
                    cuntWordText.setVisibility(View.VISIBLE);
                }
                cuntWordText.setText(String.valueOf(cunt));
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        fromSum.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field falls back to "*"; otherwise the conversion runs, so the field
                // must hold a parsable whole number. With 4500 and an empty upper field the
                // preview reads "$4.5k - *".
                if(s.length()!=0){
                    convertFromSumInvest();
                }
                else{
                    fromInvestDISPLAY = "*" ;
                }
                sumInvestTv.setText("$" + fromInvestDISPLAY + " - "  + toInvestDISPLAY);

            }
            @Override public void afterTextChanged(Editable s) {}
        });
        toSum.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the lower-sum watcher; each side keeps its own display value, so
                // editing one does not recompute the other.
                if(s.length()!=0){
                    convertToSumInvest();
                }
                else{
                    toInvestDISPLAY = "*" ;
                }
                sumInvestTv.setText("$" + fromInvestDISPLAY + " - "  + toInvestDISPLAY);

            }
            @Override public void afterTextChanged(Editable s) {}
        });


        //DURATION RETURN IF NOT SPECIFIED
        durationReturnSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The return-period preview shows "*" for the not_specifieds entry and the chosen
                // label otherwise.
                if( adapterView.getSelectedItem().toString().equals( getResources().getString(R.string.not_specifieds)) ){
                    returnMoneyTV.setText("*");
                }
                else{
                    returnMoneyTV.setText(adapterView.getSelectedItem().toString());
                }
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        //PROFILE PHOTO
        db.collection("user").document(user.getUid()).get().addOnSuccessListener(document -> {
            Picasso.get().load(document.getString("Photo")).into(profilePhoto);
            profilePhotoString = document.getString("Photo");
        });


        // BAN SURROGATES AND OTHER SYMBOLS (EMOJI) IN TITLE
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" rejects the whole inserted chunk if any of its characters is an
            // OTHER_SYMBOL or a surrogate. Returning null accepts it unchanged. Characters outside
            // the Basic Multilingual Plane arrive as surrogate pairs, so they are rejected too.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.OTHER_SYMBOL) {
                    return "";
                }
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        };

        // setFilters replaces any filters the title view already had with this single filter.
        titleEdit.setFilters(new InputFilter[]{filter});

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Chooses the menu by mode; a Status other than "Change" or "Create" inflates nothing, and
        // getStringExtra must not return null.
        if(getIntent().getStringExtra("Status").equals("Change")){
            getMenuInflater().inflate(R.menu.menu_change, menu);
        }
        else if(getIntent().getStringExtra("Status").equals("Create")){
            getMenuInflater().inflate(R.menu.user_button_menu, menu);
        }
        // Strips items that either menu may contain but this screen does not use; removeItem does
        // nothing for an id the menu lacks.
        for (int id : new int[]{R.id.save_id, R.id.change_message_save, R.id.yes_2, R.id.resend, R.id.public_id, R.id.menu_createAds_submitButton, R.id.cardButton, R.id.sendReq}) menu.removeItem(id);
        return true;
    }


    /**
     *
     * Menu click event
     * create - validate the form and send a new announcement
     * change - validate the form and save changes
     * other - close the page
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap that is neither ok_create nor ok_change, including the toolbar up arrow, falls to
        // default and closes the screen.
        switch (item.getItemId()) {
            case R.id.ok_create:
                // Both dialogs are created before validation because sendDB passes arguments to
                // dialogFragment and later shows one of them.
                dialogFragment = new FreeOrPayDialogFragment();
                moderationDialog = new ModerationDialog();
                // Collapses every run of two or more whitespace characters into one space before
                // checking lengths. This setText also fires the text watchers.
                titleEdit.setText(titleEdit.getText().toString().replaceAll("[\\s]{2,}"," "));
                textEdit.setText(textEdit.getText().toString().replaceAll("[\\s]{2,}"," "));

                if (isSuccess()) {
                    // When the lower sum exceeds the upper, this branch sends nothing and sets no
                    // error mark.
                    if (Integer.parseInt(fromSum.getText().toString()) > Integer.parseInt(toSum.getText().toString())) {
                    } else {
                        // Choosing Yes requires at least 2 characters in the city field. If
                        // neither city option is checked, or the city is shorter, only
                        // fromCityText is marked.
                        if (fromCityYes.isChecked() && city.length() >= 2) {
                            sendDB();
                        } else if(fromCityNo.isChecked()){
                            sendDB();
                        }else{
                            fromCityText.setError("");
                        }
                    }
                } else {
                    sendError();
                }
                break;
            case R.id.ok_change:
                // The edit path applies the same form and city rules as creation, without the
                // sum-order check.
                if (isSuccess()) {
                    if (fromCityYes.isChecked() && city.length() >= 2) {
                        saveChange();
                    } else if(fromCityNo.isChecked()){
                        saveChange();
                    }else{
                        fromCityText.setError("");
                    }
                } else {
                    sendError();
                }
                break;
            default:
                finish();
        }

        return true;
    }


    /**
     *
     * Send change to database
     */

    public final void saveChange() {
        // Each field is sent as its own update to the document named by "idDoc". The calls are not
        // awaited, so the toast and finish below run while the writes are still pending.
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Photo",profilePhotoString);
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Title", titleEdit.getText().toString());
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Text", textEdit.getText().toString());
        if(innovationYes.isChecked()){
            db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Innovation", getResources().getString(R.string.yes));
        }
        else{
            db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Innovation", getResources().getString(R.string.no));
        }
        if(fromCityNo.isChecked() ){
            db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("FromCity",  getResources().getString(R.string.not_specified)   );
        }
        else if(fromCityYes.isChecked()){
            db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("FromCity",  city.getText().toString()    );
        }
        // Recomputes both display values from the current sums so the stored range text matches
        // FromSum and ToSum.
        convertFromSumInvest();
        convertToSumInvest();
        // The abbreviated range is stored as "from - to", for example "4.5k - 12k", without the
        // "$" shown in the preview.
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Размер инвестиций",  fromInvestDISPLAY + " - " + toInvestDISPLAY);
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("FromSum", fromSum.getText().toString());
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("ToSum", toSum.getText().toString());
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Duration", durationSpin.getSelectedItem().toString());
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("DurationReturn", durationReturnSpin.getSelectedItem().toString());
        db.collection("investments").document(getIntent().getStringExtra("idDoc")).update("Persent", seekBarValue.getText().toString());
        Toast.makeText(this, getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     *
     * Send main info to database
     */

    public void sendDB() {
        // Builds the full document map first; it is written only later, inside the profile
        // callback at the end of this method.
        userData.put("Title", titleEdit.getText().toString());
        userData.put("Text", textEdit.getText().toString());
        if(innovationYes.isChecked()){
            userData.put("Innovation", getResources().getString(R.string.yes));
        }
        else{
            userData.put("Innovation", getResources().getString(R.string.no));
        }
        convertFromSumInvest();
        convertToSumInvest();
        userData.put("Размер инвестиций",  fromInvestDISPLAY + " - " + toInvestDISPLAY);
        userData.put("FromSum", fromSum.getText().toString());
        userData.put("ToSum", toSum.getText().toString());
        userData.put("Duration", durationSpin.getSelectedItem().toString());
        userData.put("DurationReturn", durationReturnSpin.getSelectedItem().toString() );
        // Both DateUp and Date take the server timestamp at the moment of writing.
        userData.put("DateUp", FieldValue.serverTimestamp());
        if(fromCityNo.isChecked() ){
            userData.put("FromCity",  getResources().getString(R.string.not_specified)   );
        }
        else if(fromCityYes.isChecked()){
            userData.put("FromCity",  city.getText().toString()    );
        }
        userData.put("Persent", seekBarValue.getText().toString()  );
        userData.put("Date", FieldValue.serverTimestamp());
        userData.put("userId",  user.getUid() );

        /**
         * GENERATE RAMDOM ID
         */
        String title = "inv_";
        // Candidate ids are drawn with SecureRandom.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(28);
        boolean generated = false;

        // repeat while an earlier check has reported a matching id
        while (!generated){
            // Each pass appends 28 characters, each chosen from the 62-character alphabet by
            // nextInt(62). sb is not cleared between passes.
            for (int j = 0; j < 28; j++) {
                sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
            }
            String ID = sb.toString() ;
            // The query finishes asynchronously, so idTaken is read below before this pass's
            // callback runs. The loop stops as soon as idTaken is not 1.
            db.collection("user").get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {

                        // requireNonNull makes the callback throw if any user document lacks an
                        // "id" string.
                        if (Objects.requireNonNull(document.getString("id")).equals(ID)) {
                            idTaken = 1;
                            break;
                        }
                    }
                }
            });
            if (idTaken != 1)
                generated = true;
        }


        // uniqiuId keeps the bare random string, while the stored "id" field and the document name
        // carry the "inv_" prefix.
        uniqiuId = sb.toString();
        userData.put("id", title+sb.toString());
        // The bare id, target collection and prefix are passed to dialogFragment separately.
        argsPay.putString("id", uniqiuId);
        argsPay.putString("collection","investments");
        argsPay.putString("STATUS","1");
        argsPay.putString("collection_briefly","inv_");
        dialogFragment.setArguments(argsPay);
        YandexMetrica.reportEvent("Создано объявление - инвестиции");

        // The announcement is written only after the author's profile has loaded, its "id" equals
        // the signed-in uid and its "Status" is "Confirm".
        db.collection("user").document(user.getUid()).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (user.getUid().equals(Objects.requireNonNull(task.getResult()).getString("id"))) {
                    // myAd is read from the profile with an unchecked cast; it can be null for an
                    // author who has no announcements.
                    myAd = (List<String>) task.getResult().get("myAd");
                    userData.put("Photo", Objects.requireNonNull(task.getResult().getString("Photo")));
                    // getString("Status") must be present, or equals is called on null.
                    if (task.getResult().getString("Status").equals("Confirm")){
                        // Null or up to 3 existing entries publish with STATUS "1" and show the
                        // pay-or-free dialog. With 4 or more the STATUS is "0" and the moderation
                        // dialog is shown; for example, 3 existing ads give "1" and 4 give "0".
                        if (myAd == null) {

                            userData.put("STATUS", "1");
                            dialogFragment.show(getSupportFragmentManager(), "custom");

                        } else if (myAd.size() <= 3) {

                            userData.put("STATUS", "1");
                            dialogFragment.show(getSupportFragmentManager(), "custom");

                        } else if (myAd.size() > 3) {
                            int num = myAd.size();

                                userData.put("STATUS", "0");
                                moderationDialog.show(getSupportFragmentManager(), "custom");

                        }
                        // arrayUnion adds the prefixed id to the author's list without duplicating
                        // an entry that is already there.
                        db.collection("user").document(user.getUid()).update("myAd", FieldValue.arrayUnion(title+uniqiuId));
                        openData.put("new comments", "0");
                        // The openData subdocument, holding a "new comments" counter of "0", is
                        // set before the main document.
                        db.collection("investments").document(title + uniqiuId).collection("openData").document("openData").set(openData);
                        db.collection("investments").document(title + uniqiuId).set(userData);
                    }else{
                        // An unconfirmed author gets a new verification email and a toast built
                        // from the profile's "Mail"; nothing is written.
                        user.sendEmailVerification();
                        Toast.makeText(this,getResources().getString(R.string.acc_not_verify_1) + task.getResult().getString("Mail") + getResources().getString(R.string.acc_not_verify_2),Toast.LENGTH_SHORT).show();
                    }
                }




            }
        });
    }







    /**
     *
     * Shows error to user about incorrect filled fields
     */

    @SuppressLint("SetTextI18n")
    public void sendError() {
        // Each check marks its own field, so several errors can show at once; only the title takes
        // focus.
        if (!(titleEdit.getText().length() >= 12)) {
            titleEdit.setError(getResources().getString(R.string.few_characters) + titleEdit.getText().length() + "/12)");
            titleEdit.requestFocus();
        }
        if (!(textEdit.getText().length() >= 20)) {
            textEdit.setError(getResources().getString(R.string.few_characters) + textEdit.getText().length() + "/20)!");
        }
        // A non-null empty message sets an error mark on the label with no text, and null clears
        // it.
        if ((!innovationNo.isChecked() && !innovationYes.isChecked())){
            innovationText.setError("");
        }else{
            innovationText.setError(null);
        }
        // The sum label is marked when either sum is empty or the lower one exceeds the upper, for
        // example 5000 and 3000.
        if (!fromSum.getText().toString().equals("")
                &&  !toSum.getText().toString().equals("")) {
            if (Integer.parseInt(fromSum.getText().toString()) > Integer.parseInt(toSum.getText().toString())) {
                sumText.setError("");
            } else {
                sumText.setError(null);
            }
        } else {
            sumText.setError("");
        }
        // The not_specifieds spinner entry counts as no choice, matching the check in isSuccess.
        if ((durationSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)))) {
            durationText.setError("");
        } else {
            durationText.setError(null);
        }
        if ((durationReturnSpin.getSelectedItem().toString().equals(getResources().getString(R.string.not_specifieds)))) {
            durationReturnText.setError("");
        } else {
            durationReturnText.setError(null);
        }
    }


    /**
     * Returns true for this screen from the base activity's hook.
     */
    @Override
    public boolean isActivityDraggable() {
        return true;
    }

    @Override
    public int getLayoutId() {
        // Same layout resource that onCreate passes to setContentView.
        return R.layout.activity_create_invest;
    }


}
