/*
 * Supplies a fixed list of eight drawable frames for an adapter-backed view, mirroring the
 * still-frame adapter's structure. The constructor resolves four file paths under the app's
 * external download folder and, for each, picks one of two bundled drawables according to whether
 * that file exists. The check happens once, so the list does not follow later file changes. Cells
 * are recycled, with the ImageView cached as a tag.
 */
package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifFrameListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<FrameEntry> frames = new ArrayList<>();
	String  frameDir;
	/**
	 * Static and reassigned by each constructor call, so all instances and outside readers share
	 * the most recently resolved paths.
	 */
	public static File gifFile4,gifFile5,gifFile6,gifFile7;

    public GifFrameListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
		frameDir = "/Android/data/"+context.getPackageName()+"/Download";
		gifFile4 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPFG4.gif");
		gifFile5 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPFG5.gif");
		gifFile6 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPFG6.gif");
		gifFile7 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPFG7.gif");

		frames.add(new FrameEntry("aa1", R.drawable.aa1));
        frames.add(new FrameEntry("bb1", R.drawable.bb1));
        frames.add(new FrameEntry("cc1", R.drawable.cc1));
        frames.add(new FrameEntry("dd1", R.drawable.dd1));
	    // Position n (4 to 7) tracks gifFileN. For example, position 4 holds "ee2" if MNYPFG4.gif
	    // exists, else "ee1"; the count is always 8.
	    if(gifFile4.exists()){
		    frames.add(new FrameEntry("ee2", R.drawable.ee2));
	    }else{
		 frames.add(new FrameEntry("ee1", R.drawable.ee1));
	    }
	    if(gifFile5.exists()){
		    frames.add(new FrameEntry("ff2", R.drawable.ff2));
	    }else{
		    frames.add(new FrameEntry("ff1", R.drawable.ff1));
	    }
	    if(gifFile6.exists()){
		    frames.add(new FrameEntry("gg2", R.drawable.gg2));
	    }else{
		    frames.add(new FrameEntry("gg1", R.drawable.gg1));
	    }
	    if(gifFile7.exists()){
		    frames.add(new FrameEntry("hh2", R.drawable.hh2));
	    }else{
		    frames.add(new FrameEntry("hh1", R.drawable.hh1));
	    }

    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int i) {
        return getFrame(i);
    }

    public FrameEntry getFrame(int i) {
        return frames.get(i);
    }

    @Override
    public long getItemId(int i) {

        return frames.get(i).resId;
    }

    @Override
    public View getView(int i, View convert, ViewGroup parent) {
        // Inflation happens only when no recycled view exists; the tag lookup below then works for
        // both new and reused cells.
        if (convert == null) {
            convert = inflater.inflate(R.layout.activity_frames, parent, false);
            ImageView picture = convert.findViewById(R.id.picture);
            convert.setTag(R.id.picture, picture);
        }

        ImageView picture = (ImageView) convert.getTag(R.id.picture);
        FrameEntry item = getFrame(i);

        picture.setImageResource(item.resId);

        return convert;
    }

    private static class FrameEntry {
        public final String name;
        @DrawableRes
        public final int resId;

        FrameEntry(String text, int resId) {
            this.name = text;
            this.resId = resId;
        }
    }
}
