/*
 * Upgrades the stored Realm schema of the Picture and PictureSettings classes one version at a
 * time. The blocks run top to bottom and each raises oldVersion by one, so a file at version v
 * passes through every block from v upward, in order. Each step relies on fields or classes added
 * by earlier steps. All instances compare equal, so Realm treats separately built configurations
 * carrying this migration as the same.
 */
package com.ixviren.hujicam.camera;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class PictureMigration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if(oldVersion == 0) {
            schema.get("Picture")
            .addField("thumbnailUrl", String.class).transform(
                    new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Existing Picture rows get an explicit null thumbnail.
                            obj.set("thumbnailUrl", null);
                        }
                    });
            // Raising the version here lets the next block run within the same call.
            oldVersion++;
        }

        if(oldVersion == 1) {
            // Boxed types such as Integer and Boolean make these Realm fields nullable; int or
            // boolean would make them required.
            schema.create("PictureSettings")
            .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
            .addField("cropTop", Integer.class)
            .addField("cropBottom", Integer.class)
            .addField("cropRight", Integer.class)
            .addField("cropLeft", Integer.class)
            .addField("filterIndex", Integer.class)
            .addField("filterAlpha", Integer.class)
            .addField("grainIndex", Integer.class)
            .addField("grainAlpha", Integer.class)
            .addField("colorFilterIndex", Integer.class)
            .addField("colorFilterAlpha", Integer.class)
            .addField("dateStampIndex", Integer.class)
            .addField("dateStampAtBottom", Boolean.class);
            oldVersion++;
        }

        if(oldVersion == 2) {
            // schema.get returns the class created in the version 1 step; it would be null if that
            // step had not run first.
            schema.get("PictureSettings")
            .addField("brightnessValue", Integer.class)
            .addField("contrastValue", Integer.class)
            .addField("saturationValue", Integer.class)
            .addField("shadowsValue", Integer.class)
            .addField("highlightsValues", Integer.class)
            .addField("noiseValues", Integer.class)
            .addField("vignetteValues", Integer.class)
            .addField("effect3d", Integer.class);
            oldVersion++;
        }

        if(oldVersion == 3) {
            schema.get("PictureSettings")
            .addField("dateStampRotation", Integer.class)
            .addField("dateStampScale", Float.class);
            oldVersion++;
        }

        if(oldVersion == 4) {
            schema.get("PictureSettings")
            .addField("filterId", String.class)
            .addField("grainId", String.class);
            oldVersion++;
        }

        if(oldVersion == 5) {
            schema.get("Picture")
                    .addField("photoDate", Date.class);
            oldVersion++;
        }

        if(oldVersion == 6) {
            schema.get("PictureSettings")
                    .addField("customDateStamp", Long.class);
            oldVersion++;
        }

        if(oldVersion == 7) {
            schema.get("PictureSettings")
                    .addField("actualCropX", Integer.class)
                    .addField("actualCropY", Integer.class)
                    .addField("actualCropHeight", Integer.class)
                    .addField("actualCropWidth", Integer.class);
            oldVersion++;
        }

        if(oldVersion == 8) {
            schema.get("PictureSettings")
                    .addField("filterNewId", String.class)
                    .addField("lightleakIndex", Integer.class)
                    .addField("lightleakId", String.class)
                    .addField("lightleakAlpha", Integer.class);
            oldVersion++;
        }

        if(oldVersion == 9) {
            schema.get("PictureSettings")
                    .addField("rotationDegree", Integer.class)
                    .removeField("lightleakIndex");
            oldVersion++;
        }
    }

    @Override
    public int hashCode() {
        // The constant hash matches equals, under which every PictureMigration is equal. Realm
        // compares configurations, migration included, when the same file is opened again, and it
        // rejects unequal ones.
        return 37;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PictureMigration;
    }
}
