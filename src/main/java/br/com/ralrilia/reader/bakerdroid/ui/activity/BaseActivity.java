/*
 * Abstract base over AppCompatActivity whose onCreate only forwards to the superclass.
 */
package br.com.ralrilia.reader.bakerdroid.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
