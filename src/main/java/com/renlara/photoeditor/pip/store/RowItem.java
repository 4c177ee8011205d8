package com.renlara.photoeditor.pip.store;

// SHELL: finished by the store helper.
public class RowItem {
}
