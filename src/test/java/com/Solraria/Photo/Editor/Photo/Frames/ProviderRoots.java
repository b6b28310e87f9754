package com.Solraria.Photo.Editor.Photo.Frames;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * androidx FileProvider keeps each authority's roots in a static cache, while Robolectric gives
 * every test new storage folders, so roots cached by an earlier test would reject a later test's
 * files. Tests that share through the provider forget them first.
 */
final class ProviderRoots {

    static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
