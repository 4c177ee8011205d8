package com.renlara.photoeditor;

import androidx.appcompat.app.AppCompatActivity;

// SHELL: finished by the text helper.
public class TextActivity extends AppCompatActivity {

    public void colorPicker() {
    }

    public void updateColor(String color) {
    }
}
