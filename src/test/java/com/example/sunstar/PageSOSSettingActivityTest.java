/*
 * Walks the SOS numbers screen opened from the main screen: it adds a contact through the add
 * dialog, makes it the default, then deletes it with a long click. At each step it checks the
 * views, the "sunstar" shared preferences and MapApplication's default number. The contact goes
 * into slot 2, whose layout lay_sos2 stays hidden until filled, and preferences store it as
 * "name:phone".
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PageSOSSettingActivityTest extends AppTest {

    @Test
    public void numbersAreAddedChosenAsDefaultAndDeleted() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button6).performClick();
        PageSOSSettingActivity sos = Robolectric
                .buildActivity(PageSOSSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SharedPreferences prefs = sos.getSharedPreferences("sunstar", Context.MODE_PRIVATE);
        TextView defaultPhone = (TextView) sos.findViewById(R.id.tv_SOS_phone);
        // Slot 4 already shows 服务商 when the screen opens.
        assertEquals("服务商", ((TextView) sos.findViewById(R.id.tv_sos4)).getText().toString());
        // Slot 2 starts empty and hidden, and it is the slot the first added number fills.
        assertEquals(View.GONE, sos.findViewById(R.id.lay_sos2).getVisibility());

        sos.findViewById(R.id.imageView1).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("妈妈");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        // bt2 confirms the add dialog, which fills slot 2 and the sosphone2 key.
        add.findViewById(R.id.bt2).performClick();
        assertEquals(View.VISIBLE, sos.findViewById(R.id.lay_sos2).getVisibility());
        assertEquals("妈妈", ((TextView) sos.findViewById(R.id.tv_sos2)).getText().toString());
        assertEquals("妈妈:13912345678", prefs.getString("sosphone2", null));

        // checkBox2 makes slot 2 the default. The default label shows the name, while the
        // application object keeps just the phone part.
        sos.findViewById(R.id.checkBox2).performClick();
        assertEquals("妈妈", defaultPhone.getText().toString());
        assertEquals("13912345678", MapApplication.getInstance().getSosdefaultphone());

        sos.findViewById(R.id.lay_sos2).performLongClick();
        // On the long-click alert, the negative button is the delete choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> sos.findViewById(R.id.lay_sos2).getVisibility() == View.GONE);
        // A deleted slot is stored as ":", an empty name and phone around the separator. Because
        // the slot was the default, the default label falls back to 还没选择默认救援号码.
        assertEquals(":", prefs.getString("sosphone2", null));
        assertEquals("还没选择默认救援号码", defaultPhone.getText().toString());
    }
}
