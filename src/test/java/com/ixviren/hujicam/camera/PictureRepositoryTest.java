/*
 * Starts from a fresh install, runs the app up to its main activity and saves three captures
 * through MainActivity.saveCapturedPhoto. It then checks the repository's id sequence, its
 * newest-first order, lookups of known and unknown ids, and deletes. Last, it checks that a
 * reopened, closed and reconnected copy still finds a stored picture.
 */
package com.ixviren.hujicam.camera;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import com.ixviren.hujicam.AppDriver;
import com.ixviren.hujicam.main.AppPreferences;
import com.ixviren.hujicam.main.MainActivity;
import com.ixviren.hujicam.model.Photo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureRepositoryTest {
    @Test
    public void idsOrderLookupsAndDelete() throws Exception {
        AppDriver.newInstall();
        Activity main = AppDriver.start().get();
        PictureRepository repository = AppPreferences.getPictureRepository();
        // An empty store hands out 1234567890 as its first id.
        assertEquals(Long.valueOf(1234567890L), repository.nextPictureId());
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(2); // each picture in its own millisecond
            MainActivity.saveCapturedPhoto(frame.copy(Bitmap.Config.ARGB_8888, false), main, repository, null, null, null);
        }
        // The three saves took 1234567890, 1234567891 and 1234567892, so the next id is one past
        // the highest.
        assertEquals(Long.valueOf(1234567893L), repository.nextPictureId());
        List<Photo> photos = repository.findAllPictures();
        assertEquals(3, photos.size());
        for (int i = 0; i < 3; i++) {
            // i = 0 gives 1234567892 and i = 2 gives 1234567890.
            assertEquals(Long.valueOf(1234567892L - i), photos.get(i).getId()); // newest first
            assertEquals(photos.get(i).getId(), repository.findPicture(photos.get(i).getId()).getId());
            assertNotNull(repository.findPictureSettings(photos.get(i).getId()));
        }
        assertNull(repository.findPicture(1L));
        assertNull(repository.findPictureSettings(1L));
        repository.deletePicture(1234567891L);
        repository.deletePicture(1L);
        // The list was fetched before the deletes, yet it now holds 2, so findAllPictures returns
        // a view that follows the store. Deleting the unknown id 1 changes nothing.
        assertEquals(2, photos.size());
        assertNull(repository.findPicture(1234567891L));
        // The highest id left is still 1234567892, so removing the middle id leaves the next id at
        // 1234567893.
        assertEquals(Long.valueOf(1234567893L), repository.nextPictureId());
        repository.deletePicture(1234567892L);
        // Now 1234567890 is the highest id left, so the next id drops back to 1234567891.
        assertEquals(Long.valueOf(1234567891L), repository.nextPictureId());
        PictureRepository copy = repository.reopen();
        copy.close();
        copy.reconnect();
        assertNotNull(copy.findPicture(1234567890L));
    }
}
