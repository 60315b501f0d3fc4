/*
 * Wraps one Realm instance for storing and querying Photo and EditRecord objects, with each write
 * in its own transaction. The Context constructor initializes Realm and installs a default
 * configuration at schema version 9 with PictureMigration; the Realm constructor wraps an instance
 * opened elsewhere. Every repository must be closed by its owner, including the ones returned by
 * reopen.
 */
package com.ixviren.hujicam.camera;

import android.content.Context;

import com.ixviren.hujicam.model.Photo;
import com.ixviren.hujicam.model.EditRecord;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

public class PictureRepository {
    private Realm realm;
    private RealmConfiguration realmConfig;

    public PictureRepository(Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(getRealmConfig());

        realm = Realm.getDefaultInstance();
    }

    public PictureRepository reopen() {
        // Returns an independent repository on a freshly opened instance; the caller owns it and
        // must close it.
        return new PictureRepository(Realm.getInstance(getRealmConfig()));
    }

    private RealmConfiguration getRealmConfig() {
        // Built once per repository. A repository made from a Realm builds its own configuration
        // here on reopen or reconnect, which Realm accepts because PictureMigration instances
        // compare equal.
        if(realmConfig == null) {
            realmConfig = new RealmConfiguration.Builder()
                    .schemaVersion(9)
                    .migration(new PictureMigration())
                    .build();
        }
        return realmConfig;
    }

    public PictureRepository(Realm realm) {
        this.realm = realm;
    }

    public RealmResults<Photo> findAllPictures() {
        return realm.where(Photo.class).findAllSorted("creationDate", Sort.DESCENDING);
    }

    public void close() {
        realm.close();
    }

    public void savePicture(Photo photo) {
        realm.beginTransaction();
        // Inserts the object, or overwrites the stored object with the same primary key.
        realm.copyToRealmOrUpdate(photo);
        realm.commitTransaction();
    }

    public void savePictureSettings(EditRecord settings) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(settings);
        realm.commitTransaction();
    }

    public void runInTransaction(final ActionCallback action) {
        realm.beginTransaction();
        action.onComplete();
        realm.commitTransaction();
    }

    public void deletePicture(Long id) {
        Photo photo = realm.where(Photo.class).equalTo("id", id).findFirst();
        if(photo != null) {
            realm.beginTransaction();
            photo.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    public synchronized Long nextPictureId() {
        Number max = realm.where(Photo.class).max("id");
        if(max == null) {
            // An empty table starts ids at this value; otherwise the result is max + 1, so
            // 1234567895 becomes 1234567896. The id is not reserved until a Photo with it is
            // saved, so two calls before a save return the same number.
            return 1234567890L;
        }
        else {
            return max.longValue() + 1;
        }
    }

    public boolean isOpen() {
        return !realm.isClosed();
    }

    public void reconnect() {
        realm = Realm.getInstance(getRealmConfig());
    }

    public Realm getRealm() {
        return realm;
    }

    public Photo findPicture(Long id) {
        return realm.where(Photo.class).equalTo("id", id).findFirst();
    }

    public EditRecord findPictureSettings(Long id) {
        // Settings are matched on createdAt, not on an id field.
        return realm.where(EditRecord.class).equalTo("createdAt", id).findFirst();
    }
}
