package com.renlara.photoeditor.pip.store;

import androidx.appcompat.app.AppCompatActivity;

// SHELL: finished by the store helper.
public class StoreActivity extends AppCompatActivity {
}
