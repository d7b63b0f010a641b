/*
 * Robolectric tests check the generated R class against the packaged resources. Every
 * non-styleable field must map back to an entry of the same name and type, every drawable must
 * load, and every string must be non-empty. Several layouts must also inflate into the expected
 * view tree. All tests share one application Context and its Resources, and two helpers: inflate
 * builds a layout with no parent, and find asserts a view's class and returns it typed. Other
 * tests resolve the alert dialog style, button background selectors in normal and pressed states,
 * and dialog text sizes and colors; each test inflates its own views.
 */
package com.huawei.android.hms.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The runner supplies a simulated Android framework, and the config makes resources resolve
 * against API level 34.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 34)
public class RTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * With a null root, the layout's root element gets no parent layout params; the tests only
     * check that views exist and have the right class, which does not need them.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * findViewById searches root and all its descendants and returns null when the id is absent;
     * isInstance rejects null. So a missing view and a view of the wrong class both fail with the
     * numeric id followed by "is a TextView" (or the other kind), and the cast after the check
     * cannot throw.
     */
    private static <T extends View> T find(View root, int id, Class<T> kind) {
        View view = root.findViewById(id);
        assertTrue(id + " is a " + kind.getSimpleName(), kind.isInstance(view));
        return kind.cast(view);
    }

    @Test
    public void everyIdResolvesToAResourceOfItsKind() throws Exception {
        // getClasses returns the nested type classes such as string, layout and id. styleable is
        // skipped because its fields are int arrays and attribute indices rather than resource
        // ids, and getInt would throw on an array field.
        for (Class<?> kind : R.class.getClasses()) {
            if (kind == R.styleable.class) {
                continue;
            }
            for (Field field : kind.getFields()) {
                int id = field.getInt(null);
                // R field names turn dots in entry names into underscores, so the entry is mapped
                // the same way before comparing; an entry named a.b must match a field a_b.
                assertEquals(field.getName(), field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                // The resource type name, such as "layout" or "string", must equal the simple name
                // of the nested class that holds the field.
                assertEquals(field.getName(), kind.getSimpleName(), res.getResourceTypeName(id));
            }
        }
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
        }
    }

    @Test
    public void textsAreWrittenAndFillInTheirValue() throws Exception {
        // Even a string that only holds a format placeholder is non-empty here, because getString
        // without arguments returns it unformatted.
        for (Field field : R.string.class.getFields()) {
            assertFalse(field.getName(), context.getString(field.getInt(null)).isEmpty());
        }
        assertEquals("Program", context.getString(R.string.app_name));
        // The format argument fills the placeholder, so "12 MB" yields "Size: 12 MB"; a string
        // without a placeholder would not match.
        assertEquals("Size: 12 MB", context.getString(R.string.upsdk_app_size, "12 MB"));
        assertEquals("Version: 2.1", context.getString(R.string.upsdk_app_version, "2.1"));
    }

    @Test
    public void updateAndDownloadScreensInflateWithTheirViews() {
        find(inflate(R.layout.activity_endisable_service), R.id.enable_service_text, TextView.class);

        View download = inflate(R.layout.hms_download_progress);
        find(download, R.id.hms_message_text, TextView.class);
        // Each progress bar must be determinate, so its progress is shown as a value rather than
        // an endless animation.
        assertFalse(find(download, R.id.hms_progress_bar, ProgressBar.class).isIndeterminate());
        find(download, R.id.hms_progress_text, TextView.class);

        View dialog = inflate(R.layout.upsdk_app_dl_progress_dialog);
        find(dialog, R.id.third_app_warn_text, TextView.class);
        assertFalse(find(dialog, R.id.third_app_dl_progressbar, ProgressBar.class).isIndeterminate());
        find(dialog, R.id.third_app_dl_progress_text, TextView.class);
        FrameLayout cancel = find(dialog, R.id.cancel_bg, FrameLayout.class);
        // Searching from cancel rather than dialog proves the image sits inside the cancel frame,
        // not just somewhere in the layout.
        find(cancel, R.id.cancel_imageview, ImageView.class);

        View ota = inflate(R.layout.upsdk_ota_update_view);
        ScrollView scroll = find(ota, R.id.scroll_layout, ScrollView.class);
        // Chained find calls check nesting: each text view must sit inside its own row layout,
        // which in turn sits inside the scroll view.
        find(find(scroll, R.id.name_layout, LinearLayout.class), R.id.name_textview, TextView.class);
        find(find(scroll, R.id.version_layout, LinearLayout.class), R.id.version_textview, TextView.class);
        LinearLayout size = find(scroll, R.id.size_layout, LinearLayout.class);
        find(size, R.id.appsize_textview, TextView.class);
        find(size, R.id.allsize_textview, TextView.class);
        find(find(scroll, R.id.content_layout, LinearLayout.class), R.id.content_textview, TextView.class);
        assertFalse(find(scroll, R.id.download_info_progress, ProgressBar.class).isIndeterminate());
    }

    @Test
    public void alertDialogStyleGivesItsLayoutsAndTheDialogInflates() {
        // With no attribute set, values come from the style the theme names in
        // HwCloudAlertDialogStyle, or from the HwCloudAlertDialog style if the theme sets none.
        // The default of 0 in each getResourceId is never a valid id, so a missing attribute fails
        // the comparison.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.HwCloudAlertDialog,
                R.attr.HwCloudAlertDialogStyle, R.style.HwCloudAlertDialog);
        assertEquals(R.layout.hw_cloud_alert_dialog_material,
                a.getResourceId(R.styleable.HwCloudAlertDialog_layout, 0));
        assertEquals(R.layout.hw_cloud_select_dialog_material,
                a.getResourceId(R.styleable.HwCloudAlertDialog_listLayout, 0));
        assertEquals(R.layout.hw_cloud_select_dialog_item_material,
                a.getResourceId(R.styleable.HwCloudAlertDialog_listItemLayout, 0));
        assertEquals(R.layout.hw_cloud_select_dialog_multichoice_material,
                a.getResourceId(R.styleable.HwCloudAlertDialog_multiChoiceItemLayout, 0));
        assertEquals(R.layout.hw_cloud_select_dialog_singlechoice_material,
                a.getResourceId(R.styleable.HwCloudAlertDialog_singleChoiceItemLayout, 0));
        assertTrue(a.getBoolean(R.styleable.HwCloudAlertDialog_showTitle, false));
        // The style's icon dimension must resolve to the same pixel size as the dimen resource.
        assertEquals(res.getDimensionPixelSize(R.dimen.hw_cloud_alert_dialog_button_dimen),
                a.getDimensionPixelSize(R.styleable.HwCloudAlertDialog_buttonIconDimen, 0));
        // After recycle the TypedArray goes back to the pool and must not be read again.
        a.recycle();

        View dialog = inflate(R.layout.hw_cloud_alert_dialog_material);
        find(dialog, R.id.parentPanel, LinearLayout.class);
        View top = find(dialog, R.id.topPanel, LinearLayout.class);
        find(top, R.id.title_template, LinearLayout.class);
        find(top, R.id.alertTitle, TextView.class);
        find(top, R.id.subTitle, TextView.class);
        // Views checked only for presence may be of any class.
        assertNotNull(top.findViewById(R.id.titleDividerNoCustom));
        View content = find(dialog, R.id.contentPanel, LinearLayout.class);
        assertNotNull(content.findViewById(R.id.scrollIndicatorUp));
        assertNotNull(content.findViewById(R.id.scrollIndicatorDown));
        View scroll = find(content, R.id.scrollView, ScrollView.class);
        assertNotNull(scroll.findViewById(R.id.textSpacerNoTitle));
        find(scroll, android.R.id.message, TextView.class);
        assertNotNull(scroll.findViewById(R.id.textSpacerNoButtons));
        find(find(dialog, R.id.customPanel, FrameLayout.class), R.id.custom, FrameLayout.class);
        View buttons = find(find(dialog, R.id.buttonPanel, LinearLayout.class), R.id.button_container,
                LinearLayout.class);
        // The three framework button ids are the ones AlertDialog uses for its positive, negative
        // and neutral buttons.
        for (int button : new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            find(buttons, button, Button.class);
        }
        assertNotNull(buttons.findViewById(R.id.spacer));
        assertNotNull(buttons.findViewById(R.id.divider));

        find(inflate(R.layout.hw_cloud_select_dialog_material), R.id.select_dialog_listview, ListView.class);
        find(inflate(R.layout.hw_cloud_select_dialog_item_material), android.R.id.text1, TextView.class);
        // Single- and multi-choice rows must be CheckedTextView, so a list can show each row's
        // checked state.
        find(inflate(R.layout.hw_cloud_select_dialog_singlechoice_material), android.R.id.text1,
                CheckedTextView.class);
        find(inflate(R.layout.hw_cloud_select_dialog_multichoice_material), android.R.id.text1,
                CheckedTextView.class);

        TypedArray anim = context.obtainStyledAttributes(R.style.HwCloudDialogWindowAnim,
                new int[] {android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        // Indices 0 and 1 follow the order of the attribute array passed above: enter animation
        // first, then exit.
        assertEquals(R.anim.hw_cloud_dialog_in, anim.getResourceId(0, 0));
        assertEquals(R.anim.hw_cloud_dialog_out, anim.getResourceId(1, 0));
        anim.recycle();
    }

    @Test
    public void dialogButtonBackgroundsFollowThePressedState() {
        View buttons = inflate(R.layout.hw_cloud_alert_dialog_button_bar_material);
        // Each row gives a button id, its unpressed background color and its pressed color.
        // button1 uses the strong color at rest and another color when pressed.
        int[][] cases = {
            {android.R.id.button2, R.color.hw_cloud_dialog_button_normal, R.color.hw_cloud_dialog_button_pressed},
            {android.R.id.button1, R.color.hw_cloud_dialog_button_strong,
                R.color.upsdk_category_button_select_pressed},
        };
        for (int[] c : cases) {
            // The background must be an InsetDrawable; the cast throws if it is not, and the
            // selector is the drawable it wraps.
            Drawable inner = ((InsetDrawable) buttons.findViewById(c[0]).getBackground()).getDrawable();
            assertTrue(inner instanceof StateListDrawable);
            assertEquals(res.getColor(c[1], null), color(inner));
            // Once only state_pressed is set, the selector picks its first item matching pressed,
            // and color reads that item.
            inner.setState(new int[] {android.R.attr.state_pressed});
            assertEquals(res.getColor(c[2], null), color(inner));
        }
    }

    /**
     * The selector's current child must be a GradientDrawable; its fill is a ColorStateList, and
     * the default color of that list is what the tests compare.
     */
    private static int color(Drawable selector) {
        return ((GradientDrawable) selector.getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void dialogTextsAndButtonsCarryTheirStyles() {
        View dialog = inflate(R.layout.hw_cloud_alert_dialog_material);
        assertStyled(dialog.findViewById(R.id.alertTitle), R.dimen.hw_cloud_dialog_title_text_size,
                R.color.hw_cloud_dialog_title_text_color);
        assertStyled(dialog.findViewById(R.id.subTitle), R.dimen.hw_cloud_dialog_subtitle_text_size,
                R.color.hw_cloud_dialog_subtitle_text_color);
        assertStyled(dialog.findViewById(android.R.id.message), R.dimen.hw_cloud_dialog_msg_text_size,
                R.color.hw_cloud_dialog_msg);
        assertStyled(dialog.findViewById(android.R.id.button2), R.dimen.hw_cloud_dialog_button_text_size,
                R.color.hw_cloud_dialog_button_text_color);
        assertStyled(dialog.findViewById(android.R.id.button1), R.dimen.hw_cloud_dialog_button_text_size,
                R.color.hw_cloud_dialog_button_strong_text_color);
    }

    /**
     * The cast accepts Button, which extends TextView. getDimension and getTextSize are both in
     * pixels as floats, so they are compared within 0.01. getCurrentTextColor gives the color for
     * the view's current state, which is compared with the resource's default color.
     */
    private void assertStyled(View view, int size, int color) {
        TextView text = (TextView) view;
        assertEquals(res.getDimension(size), text.getTextSize(), 0.01f);
        assertEquals(res.getColor(color, null), text.getCurrentTextColor());
    }
}
