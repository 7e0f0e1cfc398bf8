/*
 * Covers the car settings page opened from the main screen's page3_button5. The page loads the
 * car's stored model, value and displacement asynchronously and saves an edited model. A second
 * page built from the same intent then loads the saved model. The other test shows that an empty
 * displacement is refused with a toast.
 */
package com.example.sunstar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PageYCKCSettingActivityTest extends AppTest {

    @Test
    public void carSettingsAreStoredAndLoadedAgain() throws Exception {
        TabMainPageActivity main = TabMainPageActivityTest.openMainScreen();
        main.findViewById(R.id.page3_button5).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PageYCKCSettingActivity settings = Robolectric.buildActivity(PageYCKCSettingActivity.class, intent).setup().get();
        EditText model = (EditText) settings.findViewById(R.id.editText5);
        waitFor(() -> model.getText().toString().equals("大众朗逸"));
        // These fields are read only after the model appears, so the load has finished by then.
        assertEquals("60", ((EditText) settings.findViewById(R.id.editText1)).getText().toString());
        assertEquals("1.6", ((EditText) settings.findViewById(R.id.editText4)).getText().toString());

        model.setText("丰田卡罗拉");
        settings.findViewById(R.id.button_mode_page_alarm).performClick();
        waitFor(() -> "修改设置成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Uses the same intent with a new activity, so the model comes back from storage and not
        // from the first page's views. The displacement keeps its loaded value.
        PageYCKCSettingActivity again = Robolectric.buildActivity(PageYCKCSettingActivity.class, intent).setup().get();
        EditText modelAgain = (EditText) again.findViewById(R.id.editText5);
        waitFor(() -> modelAgain.getText().toString().equals("丰田卡罗拉"));
        assertEquals("1.6", ((EditText) again.findViewById(R.id.editText4)).getText().toString());
    }

    @Test
    public void emptyDisplacementIsRefused() {
        PageYCKCSettingActivity settings = Robolectric.buildActivity(PageYCKCSettingActivity.class,
                new Intent().putExtra("imei", "868120145233001")).setup().get();
        ((EditText) settings.findViewById(R.id.editText4)).setText("");
        settings.findViewById(R.id.button_mode_page_alarm).performClick();
        // Asserted without waiting, because the refusal toast is shown during the click itself.
        assertEquals("汽车排量输入有误", ShadowToast.getTextOfLatestToast());
    }
}
