/*
 * Wraps one Realm instance, opened by a constructor and released by close(), to keep a capped
 * search history and a single saved user. Each write method opens and commits its own transaction
 * on that instance, so none of them can be called while another transaction on it is open.
 */
package com.pelneren.remle.persistence;

import android.content.Context;

import com.pelneren.remle.persistence.models.SearchBD;
import com.pelneren.remle.persistence.models.UserBD;
import com.pelneren.remle.util.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

public class RealmHelper {
    private Realm mRealm;

    public RealmHelper(Context context) {
        Realm.init(context);

        RealmConfiguration realmConfig = new RealmConfiguration.Builder().build();
        try {
            mRealm = Realm.getInstance(realmConfig);
        } catch (RealmMigrationNeededException e) {
            // On a schema mismatch the Realm file is deleted and reopened empty, so stored
            // searches and the user are lost rather than migrated.
            Realm.deleteRealm(realmConfig);
            mRealm = Realm.getInstance(realmConfig);
        }

    }

    /**
     * Initializes Realm, builds a configuration with the given schema version
     * and opens the Realm instance with it.
     * @param context
     * @param schemaVersion schema version of the configuration
     */
    public RealmHelper(Context context, long schemaVersion) {
        Realm.init(context);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .schemaVersion(schemaVersion)
                .build();
        // Unlike the one-argument constructor, a RealmMigrationNeededException is not caught here
        // and reaches the caller.
        mRealm = Realm.getInstance(realmConfig);

    }

    public void close() {
        mRealm.close();
    }

    public void clearDatabase() {
        mRealm.beginTransaction();

        mRealm.deleteAll();

        mRealm.commitTransaction();
    }

    /* SEARCH HISTORY */

    public void insertSearch(String search, String fecha) {
        // An exact match on the text decides between updating an existing entry's date and
        // creating a new one, so this method never stores the same text twice.
        SearchBD findSearch = mRealm.where(SearchBD.class).equalTo(SearchBD.COL_SEARCH, search).findFirst();

        mRealm.beginTransaction();
        if(findSearch == null) {
            mRealm.createObject(SearchBD.class).loadInfo(search, fecha);
        } else {
            findSearch.setFecha(fecha);
        }

        //Control del maximo de elementos
        RealmResults<SearchBD> allSearch = mRealm.where(SearchBD.class).findAll().sort(SearchBD.COL_FECHA);
        // The sort is ascending on the fecha string, so index 0 is the oldest only when dates sort
        // correctly as text; each call adds at most one entry, so one deletion holds the count at
        // the limit, e.g. with a limit of 10 the eleventh distinct search drops index 0.
        if(allSearch.size() > Constants.MAX_NUM_SUGGESTIONS) {
            allSearch.get(0).deleteFromRealm();
        }

        mRealm.commitTransaction();
    }

    public RealmResults<SearchBD> getSearch(String searchPattern) {
        return mRealm.where(SearchBD.class).contains(SearchBD.COL_SEARCH, searchPattern).findAll();
    }

    /* USER */

    public void insertUser(String user, String password) {
        // Only one UserBD row is kept: an existing first row is overwritten instead of another
        // being added.
        UserBD activeUser = mRealm.where(UserBD.class).findFirst();

        mRealm.beginTransaction();
        if(activeUser == null) {
            mRealm.createObject(UserBD.class).loadInfo(user, password);
        } else {
            activeUser.loadInfo(user, password);
        }

        mRealm.commitTransaction();
    }

    //Solo habrá un usuario
    public UserBD getUser() {
        return mRealm.where(UserBD.class).findFirst();
    }

    public void logout() {
        mRealm.beginTransaction();

        mRealm.delete(UserBD.class);

        mRealm.commitTransaction();
    }

}
