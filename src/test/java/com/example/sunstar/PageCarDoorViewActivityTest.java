package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PageCarDoorViewActivityTest extends AppTest {

    @Test
    public void doorViewShowsCarStatusAndLocksTheCar() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("868120145233001", intent.getStringExtra("imei"));
        ActivityController<PageCarDoorViewActivity> controller =
                Robolectric.buildActivity(PageCarDoorViewActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        PageCarDoorViewActivity door = controller.get();

        TextView window = (TextView) door.findViewById(R.id.textwidow);
        waitFor(() -> window.getText().toString().equals("车窗已打开"));
        assertEquals("未锁定", ((TextView) door.findViewById(R.id.textStatus)).getText().toString());
        assertEquals("后备箱已关闭", ((TextView) door.findViewById(R.id.texttrunk)).getText().toString());
        assertEquals(View.VISIBLE, door.findViewById(R.id.carwindowview).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.cardoorview).getVisibility());

        door.findViewById(R.id.buttonstart).performClick();
        TextView tip = (TextView) door.findViewById(R.id.texttip);
        waitFor(() -> tip.getText().toString().equals("锁车指令执行成功"));
        controller.destroy();
    }
}
