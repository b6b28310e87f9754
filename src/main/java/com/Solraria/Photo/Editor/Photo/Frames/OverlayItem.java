package com.Solraria.Photo.Editor.Photo.Frames;

/**
 * An item laid over the photo whose on-screen controls can be hidden, so a capture of the editor
 * shows the item without them.
 */
public interface OverlayItem {

    /**
     * Hides the item's controls when hidden is true and shows them again when it is false.
     */
    void setControlItemsHidden(boolean hidden);
}
