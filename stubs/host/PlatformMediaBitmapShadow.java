// Host shadow (tests and the start command only, registered for every run in
// robolectric.properties): Robolectric 4.18.1's own shadow of MediaStore.Images.Media.getBitmap
// returns a new blank 100x100 bitmap in native graphics mode and never reads the uri. This one
// lets the platform's own method run, as on a device, so a photo picked from the gallery is the
// one that shows in the editor.
package com.Solraria.Photo.Editor.Photo.Frames;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

@Implements(MediaStore.Images.Media.class)
public class PlatformMediaBitmapShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    public interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
