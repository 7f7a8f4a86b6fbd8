// Stand-in for the UserVoice SDK's contact screen: a plain screen that asks the user to write to support.
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Contact us: describe the problem and we will get back to you.");
        setContentView(text);
    }
}
