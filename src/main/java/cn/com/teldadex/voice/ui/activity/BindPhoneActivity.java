package cn.com.teldadex.voice.ui.activity;

import android.support.v7.app.AppCompatActivity;

// Minimal for now so that SessionHelper can open it; the login issue fills it in.
public class BindPhoneActivity extends AppCompatActivity {
}
