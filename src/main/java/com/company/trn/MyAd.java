/*
 * Lists the ads the signed-in user has published, one RecyclerView per category. onCreate reads
 * the "myAd" array from the user's document in the "user" collection and hands each id to one of
 * six fetch methods, chosen by a marker substring in the id. Each fetch reads that id from its own
 * collection, appends one item to the category list and rebuilds the category adapter inside its
 * success callback, so the six lists fill asynchronously and in completion order rather than array
 * order. When the launching intent carries an "idPub" extra, the ad with that id is built with its
 * flag set to true in every category except games.
 */
package com.company.trn;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.company.trn.adapters.BusinessAdapter;
import com.company.trn.adapters.BusinessList;
import com.company.trn.adapters.GameAdapter;
import com.company.trn.adapters.GameList;
import com.company.trn.adapters.ITList;
import com.company.trn.adapters.ITadapter;
import com.company.trn.adapters.InvestmentAdapter;
import com.company.trn.adapters.InvestmentList;
import com.company.trn.adapters.MusicAdapter;
import com.company.trn.adapters.MusicList;
import com.company.trn.adapters.SportAdapter;
import com.company.trn.adapters.SportList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class MyAd extends BaseSwipeToDismissActivity {

    /**
     * One RecyclerView per category; each is given a fresh adapter by its fetch method whenever a
     * document of that category arrives.
     */
    public RecyclerView bissinessRV, investRV, iTRV, sportRV, gameRV, musicRV;
    /**
     * Backing lists, one per category; they only grow while the activity lives and are passed
     * whole to every new adapter, so the latest adapter shows every ad loaded so far.
     */
    public List<BusinessList> businessLists = new ArrayList<>();
    public List<InvestmentList> investLists = new ArrayList<>();
    public List<ITList> iTLists = new ArrayList<>();
    public List<SportList> sportLists = new ArrayList<>();
    public List<GameList> gameLists = new ArrayList<>();
    public List<MusicList> musicLists = new ArrayList<>();

    public FirebaseUser user;
    public FirebaseFirestore db;

    /**
     * Ad ids read from the user's "myAd" field; null when that field is missing.
     */
    public List<String> myAdList;
    /**
     * Made visible only when the user document has no "myAd" field.
     */
    public TextView myAd_empty;

    public BusinessAdapter businessAdapter;
    public InvestmentAdapter investAdapter;
    public ITadapter iTadapter;
    public SportAdapter sportAdapter;
    public GameAdapter gameAdapter;
    public MusicAdapter musicAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad);

        Toolbar toolbar = findViewById(R.id.my_ad_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // поменять крестик на стрелочку назад

        // Current Firebase user; its uid selects the document read below.
        user = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();

        myAd_empty = findViewById(R.id.myAd_empty);

        // Each view id ending in "VV" holds the list for one category, in the same order as the
        // fetch methods below.
        bissinessRV = findViewById(R.id.businessVV);
        investRV = findViewById(R.id.investVV);
        iTRV = findViewById(R.id.itVV);
        sportRV = findViewById(R.id.sportVV);
        gameRV = findViewById(R.id.gameVV);
        musicRV = findViewById(R.id.musicVV);


        // The dialog closes as soon as the user document read succeeds or fails, before the per-ad
        // reads finish, so rows may still appear after it is gone.
        showProgressDialog();
        db.collection("user").document(user.getUid())
                .get()
                .addOnSuccessListener(snapshot -> {
                    // The cast checks only that the value is a List; element types are checked
                    // later, when the loop reads each id as a String.
                    myAdList = (List<String>) snapshot.get("myAd");

                    if (myAdList != null) {
                        // The tests are independent ifs using contains, so an id such as
                        // "xbs_game_1" would be fetched from both the business and the game
                        // collection, while an id matching no marker is skipped with nothing
                        // shown; "iT_" is matched case-sensitively.
                        for (String item : myAdList) {
                            if (item.contains("bs_")) { // Проверяет по префиксу идентификатора вид объявления
                                getBusiness(item);
                            }
                            if (item.contains("inv_")) {
                                getInvest(item);
                            }
                            if (item.contains("iT_")) {
                                getIT(item);
                            }
                            if (item.contains("sp_")) {
                                getSport(item);
                            }
                            if (item.contains("game_")) {
                                getGame(item);
                            }
                            if (item.contains("mus_")) {
                                getMusic(item);
                            }
                        }
                    } else {
                        // An array that exists but is empty leaves this message hidden and all six
                        // lists empty.
                        myAd_empty.setVisibility(View.VISIBLE);
                    }
                    hideProgressDialog();
                })
                .addOnFailureListener(e -> hideProgressDialog());
    }

    /**
     * Reads the id from the "bissiness" collection; only a success listener is attached, so a
     * failed read adds nothing and leaves the list as it was.
     */
    public final void getBusiness(String item) {
        db.collection("bissiness").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {
                    // The three branches differ only in the boolean flag: true when the intent's
                    // "idPub" extra equals this id, false when it differs or is absent; for
                    // example idPub "bs_7" with item "bs_7" gives true, while item "bs_8" gives
                    // false.
                    if (getIntent().getStringExtra("idPub") != null) {
                        if (getIntent().getStringExtra("idPub").equals(item)) {
                            businessLists.add(new BusinessList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Invest"), snapshot.getString("Stage"),
                                    snapshot.getString("Photo"), true, snapshot.getString("Text"),
                                     snapshot.getString("People"), snapshot.getString("StatusOffOn"), snapshot.getString("Experience"),
                                    snapshot.getString("Persent"), snapshot.getString("userId"), snapshot.getString("FromCity"),
                                    snapshot.getString("Time"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                    snapshot.getTimestamp("Date")));
                        } else {
                            businessLists.add(new BusinessList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Invest"), snapshot.getString("Stage"),
                                    snapshot.getString("Photo"), false, snapshot.getString("Text"),
                                     snapshot.getString("People"), snapshot.getString("StatusOffOn"), snapshot.getString("Experience"),
                                    snapshot.getString("Persent"), snapshot.getString("userId"), snapshot.getString("FromCity"),
                                    snapshot.getString("Time"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                    snapshot.getTimestamp("Date")));
                        }
                    } else {
                        businessLists.add(new BusinessList(snapshot.getId(), snapshot.getString("Title"),
                                snapshot.getString("Invest"), snapshot.getString("Stage"),
                                snapshot.getString("Photo"), false, snapshot.getString("Text"),
                                 snapshot.getString("People"), snapshot.getString("StatusOffOn"), snapshot.getString("Experience"),
                                snapshot.getString("Persent"), snapshot.getString("userId"), snapshot.getString("FromCity"),
                                snapshot.getString("Time"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                snapshot.getTimestamp("Date")));
                    }

                    // A new adapter per arrival: with three business ads, three adapters are
                    // created in turn, all over the same list instance, and the last one shows all
                    // three items.
                    businessAdapter = new BusinessAdapter(getApplicationContext(), businessLists);
                    bissinessRV.setAdapter(businessAdapter);
                });
    }

    /**
     * Same flow as getBusiness against "investments"; the amount under "Размер инвестиций" is
     * prefixed with a dollar sign before it is passed on, so a stored "500" becomes "$500".
     */
    public final void getInvest(String item) {
        db.collection("investments").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {
                    if (getIntent().getStringExtra("idPub") != null) {
                        if (getIntent().getStringExtra("idPub").equals(item)) {
                            investLists.add(new InvestmentList(snapshot.getId(), snapshot.getString("Title"),
                                    "$" + snapshot.getString("Размер инвестиций"), snapshot.getString("DurationReturn"), snapshot.getString("Photo"),
                                    true, snapshot.getString("userId"), snapshot.getString("Text"), snapshot.getString("Innovation"), snapshot.getString("Duration"),
                                    snapshot.getString("FromCity"), snapshot.getString("Persent"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                    snapshot.getTimestamp("Date")));
                        } else {
                            investLists.add(new InvestmentList(snapshot.getId(), snapshot.getString("Title"),
                                    "$" + snapshot.getString("Размер инвестиций"), snapshot.getString("DurationReturn"), snapshot.getString("Photo"),
                                    false, snapshot.getString("userId"), snapshot.getString("Text"), snapshot.getString("Innovation"), snapshot.getString("Duration"),
                                    snapshot.getString("FromCity"), snapshot.getString("Persent"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                    snapshot.getTimestamp("Date")));
                        }
                    } else {
                        investLists.add(new InvestmentList(snapshot.getId(), snapshot.getString("Title"),
                                "$" + snapshot.getString("Размер инвестиций"), snapshot.getString("DurationReturn"), snapshot.getString("Photo"),
                                false, snapshot.getString("userId"), snapshot.getString("Text"), snapshot.getString("Innovation"), snapshot.getString("Duration"),
                                snapshot.getString("FromCity"), snapshot.getString("Persent"), snapshot.getString("STATUS"), snapshot.getDate("DateUp"),
                                snapshot.getTimestamp("Date")));
                    }
                    // As with business ads, each arriving investment document replaces the adapter
                    // rather than notifying the existing one.
                    investAdapter = new InvestmentAdapter(getApplicationContext(), investLists);
                    investRV.setAdapter(investAdapter);
                });
    }

    /**
     * Same flow against the "iT" collection; the city key read here is "fromCity" in lower camel
     * case, whereas business and investment ads read "FromCity".
     */
    public final void getIT(String item) {
        db.collection("iT").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {
                    if (getIntent().getStringExtra("idPub") != null) {
                        if (getIntent().getStringExtra("idPub").equals(item)) {
                            iTLists.add(new ITList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("BrieflySphere"), snapshot.getString("Stage"),
                                    snapshot.getString("Photo"), true, snapshot.getString("userId"),
                                    snapshot.getString("STATUS"), snapshot.getString("Text"),
                                    snapshot.getString("People"),
                                    snapshot.getString("Duration"), snapshot.getString("fromCity"),
                                    snapshot.getString("Invest"), snapshot.getString("lvlMaster"),
                                    snapshot.getDate("DateUp"), snapshot.getTimestamp("Date")));
                        } else {
                            iTLists.add(new ITList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("BrieflySphere"), snapshot.getString("Stage"),
                                    snapshot.getString("Photo"), false, snapshot.getString("userId"),
                                    snapshot.getString("STATUS"), snapshot.getString("Text"),
                                    snapshot.getString("People"),
                                    snapshot.getString("Duration"), snapshot.getString("fromCity"),
                                    snapshot.getString("Invest"), snapshot.getString("lvlMaster"),
                                    snapshot.getDate("DateUp"), snapshot.getTimestamp("Date")));
                        }
                    } else {
                        iTLists.add(new ITList(snapshot.getId(), snapshot.getString("Title"),
                                snapshot.getString("BrieflySphere"), snapshot.getString("Stage"),
                                snapshot.getString("Photo"),false, snapshot.getString("userId"),
                                snapshot.getString("STATUS"), snapshot.getString("Text"),
                                 snapshot.getString("People"),
                                snapshot.getString("Duration"), snapshot.getString("fromCity"),
                                snapshot.getString("Invest"), snapshot.getString("lvlMaster"),
                                snapshot.getDate("DateUp"),
                                snapshot.getTimestamp("Date")));
                    }

                    iTadapter = new ITadapter(getApplicationContext(), iTLists);
                    iTRV.setAdapter(iTadapter);
                });
    }

    /**
     * Same flow against "sport", reading only five fields; the non-matching and no-extra cases use
     * the constructor without a flag argument, and only the matching case passes true.
     */
    public final void getSport(String item) {
        db.collection("sport").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {
                    if (getIntent().getStringExtra("idPub") != null) {
                        if (getIntent().getStringExtra("idPub").equals(item)) {
                            sportLists.add(new SportList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Name sport"), snapshot.getString("What team"),
                                    snapshot.getString("Photo"), true));
                        } else {
                            sportLists.add(new SportList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Name sport"), snapshot.getString("What team"),
                                    snapshot.getString("Photo")));
                        }

                    } else {
                        sportLists.add(new SportList(snapshot.getId(), snapshot.getString("Title"),
                                snapshot.getString("Name sport"), snapshot.getString("What team"),
                                snapshot.getString("Photo")));
                    }
                    // Rebuilt on every sport document, over the shared sportLists.
                    sportAdapter = new SportAdapter(getApplicationContext(), sportLists);
                    sportRV.setAdapter(sportAdapter);
                });
    }

    /**
     * Reads from "game" and ignores the "idPub" extra: every game item is built with the flag
     * false.
     */
    public final void getGame(String item) {
        db.collection("game").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {

                    // DateUp is passed as epoch milliseconds rather than a Date; a game ad that
                    // was deleted or lacks that field is not listed.
                    if (snapshot.getDate("DateUp") == null) return;
                    // The early return above is what keeps getTime from being called on a null
                    // Date here.
                    gameLists.add(new GameList(snapshot.getId(), snapshot.getString("Title"),
                            snapshot.getString("BrieflyNameGame"), snapshot.getString("NameGame"),
                            snapshot.getString("TimePlay"), snapshot.getString("Photo"),
                            false, snapshot.getString("userId"),
                            snapshot.getString("STATUS"), snapshot.getString("Text"),
                            snapshot.getString("Goal"), snapshot.getString("FromMen"),
                            snapshot.getString("ToMen"), snapshot.getString("lvlGame"),
                            snapshot.getDate("DateUp").getTime(), snapshot.getTimestamp("Date")));


                    // Not reached for skipped documents, so if every game ad is skipped gameRV
                    // never receives an adapter.
                    gameAdapter = new GameAdapter(getApplicationContext(), gameLists);
                    gameRV.setAdapter(gameAdapter);
                });
    }

    /**
     * Same shape as getSport against "music", reading genre and goal; only the matching case
     * passes an explicit true.
     */
    public final void getMusic(String item) {
        db.collection("music").document(item)
                .get()
                .addOnSuccessListener(snapshot -> {
                    if (getIntent().getStringExtra("idPub") != null) {
                        if (getIntent().getStringExtra("idPub").equals(item)) {
                            musicLists.add(new MusicList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Genre"), snapshot.getString("Goal"),
                                    snapshot.getString("Photo"), true));
                        } else {
                            musicLists.add(new MusicList(snapshot.getId(), snapshot.getString("Title"),
                                    snapshot.getString("Genre"), snapshot.getString("Goal"),
                                    snapshot.getString("Photo")));
                        }

                    } else {
                        musicLists.add(new MusicList(snapshot.getId(), snapshot.getString("Title"),
                                snapshot.getString("Genre"), snapshot.getString("Goal"),
                                snapshot.getString("Photo")));
                    }
                    musicAdapter = new MusicAdapter(getApplicationContext(), musicLists);
                    musicRV.setAdapter(musicAdapter);
                });
    }



    /**
     * Any menu item, including the toolbar's up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();
        return true;
    }

    /**
     * Returns the same layout that onCreate inflates.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_ad;
    }

    /**
     * Always reports the screen as draggable.
     */
    @Override
    public boolean isActivityDraggable() {
        return true;
    }
}
