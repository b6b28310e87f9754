/*
 * Builds the fixed list of eighteen drawable frames shown in a grid or list and supplies one image
 * cell per entry. The constructor does all the work once: it resolves ten file paths under the
 * app's external download folder and, for each, picks one of two bundled drawables depending on
 * whether that file exists. After construction the list never changes, so files that appear or
 * vanish later are only reflected when a new adapter is created. getView reuses recycled cells and
 * only swaps the drawable.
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

public class FrameListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<FrameEntry> frames = new ArrayList<>();
	/**
	 * Relative path "/Android/data/<package>/Download"; it is appended to the external storage
	 * root to form each checked file's absolute path.
	 */
	String  frameDir;
	/**
	 * Static, so every new adapter overwrites these shared paths, and other classes can read them
	 * without holding an instance.
	 */
	public static File frameFile8,frameFile9,frameFile10,frameFile11,frameFile12,frameFile13,frameFile14,frameFile15,frameFile16,frameFile17;

    public FrameListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
	    frameDir = "/Android/data/"+context.getPackageName()+"/Download";
		frameFile8 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF8.png");
		frameFile9 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF9.png");
		frameFile10 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF10.png");
		frameFile11 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF11.png");
		frameFile12 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF12.png");
		frameFile13 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF13.png");
		frameFile14 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF14.png");
		frameFile15 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF15.png");
		frameFile16 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF16.png");
		frameFile17 = new File(Environment.getExternalStorageDirectory()+frameDir+"/MNYPF17.png");
        // The first eight entries are always present and occupy positions 0 to 7; the conditional
        // entries follow in a fixed order.
        frames.add(new FrameEntry("a1", R.drawable.a1));
        frames.add(new FrameEntry("b1", R.drawable.b1));
        frames.add(new FrameEntry("c1", R.drawable.c1));
        frames.add(new FrameEntry("d1", R.drawable.d1));
	    frames.add(new FrameEntry("e1", R.drawable.e1));
		frames.add(new FrameEntry("f1", R.drawable.f1));
		frames.add(new FrameEntry("g1", R.drawable.g1));
		frames.add(new FrameEntry("h1", R.drawable.h1));
		// Position n (8 to 17) tracks frameFileN. For example, position 8 holds "i2" when
		// MNYPF8.png exists and "i1" otherwise, so getCount is always 18.
		if(frameFile8.exists()){
			frames.add(new FrameEntry("i2", R.drawable.i2));
		}else{
			frames.add(new FrameEntry("i1", R.drawable.i1));
		}
		if(frameFile9.exists()){
			frames.add(new FrameEntry("j2", R.drawable.j2));
		}else{
			frames.add(new FrameEntry("j1", R.drawable.j1));
		}
		if(frameFile10.exists()){
			frames.add(new FrameEntry("k2", R.drawable.k2));
		}else{
			frames.add(new FrameEntry("k1", R.drawable.k1));
		}

		if(frameFile11.exists()){
			frames.add(new FrameEntry("l2", R.drawable.l2));
		}else{
			frames.add(new FrameEntry("l1", R.drawable.l1));
		}
		if(frameFile12.exists()){
			frames.add(new FrameEntry("m2", R.drawable.m2));
		}else{
			frames.add(new FrameEntry("m1", R.drawable.m1));
		}
		if(frameFile13.exists()){
			frames.add(new FrameEntry("n2", R.drawable.n2));
		}else{
			frames.add(new FrameEntry("n1", R.drawable.n1));
		}
		if(frameFile14.exists()){
			frames.add(new FrameEntry("o2", R.drawable.o2));
		}else{
			frames.add(new FrameEntry("o1", R.drawable.o1));
		}
		if(frameFile15.exists()){
			frames.add(new FrameEntry("p2", R.drawable.p2));
		}else{
			frames.add(new FrameEntry("p1", R.drawable.p1));
		}
		if(frameFile16.exists()){
			frames.add(new FrameEntry("q2", R.drawable.q2));
		}else{
			frames.add(new FrameEntry("q1", R.drawable.q1));
		}
		if(frameFile17.exists()){
			frames.add(new FrameEntry("r2", R.drawable.r2));
		}else{
			frames.add(new FrameEntry("r1", R.drawable.r1));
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

        // The drawable resource id doubles as the item id, so ids stay distinct only while the
        // chosen drawables differ.
        return frames.get(i).resId;
    }

    @Override
    public View getView(int i, View convert, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is supplied; the ImageView is cached
        // as a tag keyed by R.id.picture, so later reuse skips findViewById.
        if (convert == null) {
            convert = inflater.inflate(R.layout.activity_frames, parent, false);
            ImageView picture = convert.findViewById(R.id.picture);
            convert.setTag(R.id.picture, picture);
        }

        ImageView picture = (ImageView) convert.getTag(R.id.picture);
        FrameEntry item = getFrame(i);

        // Every call resets the image, so a recycled cell never keeps the previous position's
        // drawable.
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
