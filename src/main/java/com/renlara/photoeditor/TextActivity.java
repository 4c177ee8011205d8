/*
 * Runs the add-text screen: a text field, four tool strips (colour, font, size, sticker), and
 * buttons that switch between the strips, add the typed text as a layer and finish. Each style
 * change goes through customTextView together with the EditText, and a picked colour goes to the
 * text or its background depending on isBackground, which the two colour buttons set before
 * showing the same colour strip. Stickers come back through onLoaded, whose position indexes
 * sticker_ID. Done passes customTextView's final bitmap to FinalScreen through a static field and
 * then starts that screen.
 */
package com.renlara.photoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.insta.LoadCallback;
import com.renlara.photoeditor.insta.StickerAdapter;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.IOException;

/**
 * Add-text editor. CustomTextView shows OptionScreen.orgBitmap; the EditText's drawing cache is
 * the picture of each text layer, so every style change is made on the EditText first.
 */
public class TextActivity extends AppCompatActivity implements LoadCallback {
    /**
     * The sticker strip is built from this same array, so a position reported by StickerAdapter
     * picks the drawable that was shown at that place.
     */
    int[] sticker_ID = {
            R.drawable.thumb_0f,
            R.drawable.thumb_1f,
            R.drawable.thumb_2f,
            R.drawable.thumb_3f,
            R.drawable.thumb_4f,
    };
    CustomTextView customTextView;
    EditText editText;
    RecyclerView colorRecycler, fontRecycler, stickerRecycler;
    SeekBar sizeSeek;
    /**
     * Where a picked colour goes: false the text, true the text's background.
     */
    boolean isBackground = false;
    /**
     * Starts empty so that the font strip gets an empty list, not null, when listing the font
     * assets throws.
     */
    String[] fontlist = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this has to
        // stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text);
        customTextView = findViewById(R.id.customTextView);
        editText = findViewById(R.id.edit_text);
        // CustomTextView takes every layer picture from this cache.
        editText.setDrawingCacheEnabled(true);

        // Entry 0 is the picker button; ThumbAdapter never parses it.
        String[] colors = getResources().getStringArray(R.array.colors);
        // One slot longer than the resource array; arraycopy shifts every colour up by one, so
        // with 10 colours the array has 11 entries and colour i sits at index i + 1.
        String[] colorName = new String[colors.length + 1];
        colorName[0] = "picker";
        System.arraycopy(colors, 0, colorName, 1, colors.length);
        colorRecycler = findViewById(R.id.color_recycler);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(new ThumbAdapter(this, colorName));

        try {
            // Names of the files under assets/font; an IOException leaves fontlist as the empty
            // array set above.
            fontlist = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        fontRecycler = findViewById(R.id.font_recycler);
        fontRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontRecycler.setAdapter(new FontThumbAdapter(this, fontlist));

        stickerRecycler = findViewById(R.id.sticker_recycler);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity is both the context and the callback; "sticker" is the type the adapter
        // sends back with each tap.
        stickerRecycler.setAdapter(new StickerAdapter(this, sticker_ID, this, "sticker"));

        sizeSeek = findViewById(R.id.size_seek);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The smallest size is 1 sp, so the text never vanishes.
                customTextView.updateFontSize(Math.max(progress, 1), editText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.add_text).setOnClickListener(clickListener);
        findViewById(R.id.done).setOnClickListener(clickListener);
        findViewById(R.id.text_color).setOnClickListener(clickListener);
        findViewById(R.id.background_color).setOnClickListener(clickListener);
        findViewById(R.id.font).setOnClickListener(clickListener);
        findViewById(R.id.size).setOnClickListener(clickListener);
        findViewById(R.id.sticker).setOnClickListener(clickListener);
    }

    /**
     * A field initialiser, so the listener already exists when onCreate registers it with the
     * seven buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_text:
                    // Empty text is ignored. A copy, because the EditText redraws its cache bitmap on
                    // the next change.
                    if (editText.getText().length() > 0) {
                        customTextView.addText(editText, Bitmap.createBitmap(editText.getDrawingCache()));
                    }
                    break;
                case R.id.done:
                    // The bitmap is handed over through a static field and assigned before
                    // startActivity.
                    FinalScreen.finalBitmap = customTextView.getFinalBitmap();
                    startActivity(new Intent(TextActivity.this, FinalScreen.class));
                    break;
                case R.id.text_color:
                    // Set before the strip is shown, so the next swatch or picker colour goes to
                    // the text.
                    isBackground = false;
                    showStrip(colorRecycler);
                    break;
                case R.id.background_color:
                    // The same colour strip is shown as for text; only this flag sends the colour
                    // to the background instead.
                    isBackground = true;
                    showStrip(colorRecycler);
                    break;
                case R.id.font:
                    showStrip(fontRecycler);
                    break;
                case R.id.size:
                    showStrip(sizeSeek);
                    break;
                case R.id.sticker:
                    showStrip(stickerRecycler);
                    break;
            }
        }
    };

    /**
     * Shows one tool strip and hides the others.
     */
    void showStrip(View strip) {
        // Hides all four strips first, so exactly the one passed in is visible afterwards.
        colorRecycler.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        sizeSeek.setVisibility(View.GONE);
        strip.setVisibility(View.VISIBLE);
    }

    /**
     * A dialog of three sliders (red, green, blue) over a preview; Ok applies the colour.
     */
    public void colorPicker() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(this);
        // 40 dp converted to pixels, e.g. a density of 2.0 gives a preview 80 px high.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (40 * getResources().getDisplayMetrics().density)));
        // Final so the anonymous listener and the Ok handler can read all three bars; index 0 is
        // red, 1 green, 2 blue.
        final SeekBar[] rgb = new SeekBar[3];
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rebuilds the colour from all three bars, not only the one that moved, so the
                // preview always shows the full mix.
                preview.setBackgroundColor(Color.rgb(rgb[0].getProgress(), rgb[1].getProgress(), rgb[2].getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            rgb[i] = new SeekBar(this);
            // 255 matches the 0 to 255 range of each component that Color.rgb takes.
            rgb[i].setMax(255);
            rgb[i].setOnSeekBarChangeListener(listener);
            layout.addView(rgb[i]);
        }
        // Black matches the starting state of all three bars at 0.
        preview.setBackgroundColor(Color.BLACK);
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Pick Colour")
                .setView(layout)
                .setNegativeButton("cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The colour is read from the bars again at Ok, and isBackground is read
                        // now, so it follows whichever colour button was pressed last.
                        int color = Color.rgb(rgb[0].getProgress(), rgb[1].getProgress(), rgb[2].getProgress());
                        if (isBackground) {
                            customTextView.updateBackgroundColor(editText, color);
                        } else {
                            customTextView.updateTextColor(editText, color);
                        }
                    }
                }).show();
    }

    /**
     * Takes a colour string and routes it like colorPicker does: to the background when
     * isBackground is set, otherwise to the text.
     */
    public void updateColor(String color) {
        if (isBackground) {
            customTextView.updateBackgroundColor(editText, color);
        } else {
            customTextView.updateTextColor(editText, color);
        }
    }

    /**
     * A touched text layer: its text and style go back into the EditText, so a restyle redraws it
     * with its own text.
     */
    public void showText(TextProperties layer) {
        editText.setText(layer.text);
        editText.setTextColor(layer.textColor);
        editText.setBackgroundColor(layer.backgroundColor);
        editText.setTypeface(layer.typeface);
    }

    /**
     * The EditText goes along so its drawing cache is redrawn with the new typeface.
     */
    public void updateFontType(Typeface typeface) {
        customTextView.updateFontType(typeface, editText);
    }

    @Override
    public void onLoaded(int position, String type) {
        // type is ignored here; only the position is used, as an index into sticker_ID.
        customTextView.addSticker(sticker_ID[position]);
    }
}
