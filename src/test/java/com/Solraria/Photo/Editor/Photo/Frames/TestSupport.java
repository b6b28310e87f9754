package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What several tests share: opening the editor as FramesActivity does, and the provider reset.
 */
final class TestSupport {

    /** A 200x150 photo of one colour. */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 120, 140));
        return photo;
    }

    /** Opens the editor on frame pos with the given photo, or with none when photo is null. */
    static MainActivity openEditor(int pos, Bitmap photo) {
        HomeActivity.selectedBitmap = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pos", pos)
                .putExtra("isFrames", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * androidx FileProvider keeps each authority's roots in a static cache, while Robolectric gives
     * every test new storage folders, so roots cached by an earlier test would reject a later
     * test's files. Tests that share through the provider forget them first.
     */
    static void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
