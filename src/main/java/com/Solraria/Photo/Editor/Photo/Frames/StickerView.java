package com.Solraria.Photo.Editor.Photo.Frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A sticker or a line of text laid over the photo. A finger drag moves it. Until its controls are
 * hidden it shows a border around its content and a delete button at the top right corner that
 * removes it from its parent.
 */
public class StickerView extends FrameLayout implements OverlayItem {

    private final ImageView imageView;
    private final TextView textView;
    private final ImageView deleteButton;
    private final Paint borderPaint;
    /**
     * Size of the delete button. The border runs through the button's centre and the content sits
     * one full button size inside the view's edges.
     */
    private final int controlSize;
    private boolean controlsHidden;
    private float lastX, lastY;
    private String ownerId;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlSize = (int) (24 * density);
        // Sized to its content and centred, so it covers only its own area of the parent.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.GONE);
        int imageSize = (int) (120 * density);
        addView(imageView, contentParams(imageSize, imageSize));

        textView = new TextView(context);
        textView.setTextSize(30);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(4, 2, 2, Color.BLACK);
        textView.setVisibility(View.GONE);
        addView(textView, contentParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(android.R.drawable.ic_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(StickerView.this);
                }
            }
        });
        addView(deleteButton, new FrameLayout.LayoutParams(controlSize, controlSize,
                Gravity.TOP | Gravity.END));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
    }

    private FrameLayout.LayoutParams contentParams(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(controlSize, controlSize, controlSize, controlSize);
        return params;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Shows the text in place of any image.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the drawable in place of any text.
     */
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }

    @Override
    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        deleteButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        invalidate();
    }

    /**
     * The border is drawn after the children, so it stays visible over the content.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!controlsHidden) {
            float inset = controlSize / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }

    /**
     * Raw screen coordinates are used because the view itself moves under the finger. A touch
     * shows the controls again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                setControlItemsHidden(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
