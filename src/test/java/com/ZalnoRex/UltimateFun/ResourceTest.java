package com.ZalnoRex.UltimateFun;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.DataTable;
import unnamed.ResultReporter;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

    static String text(InputStream in) throws Exception {
        return in == null ? null : new String(in.readAllBytes(), "UTF-8");
    }

    @Test
    public void levelResourcesAreFoundByNameLanguageAndPrefix() throws Exception {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        assertEquals("com.ZalnoRex.UltimateFun:raw/rsmap", UltimateFun.rawResourceName("/s.map", null));
        assertEquals("com.ZalnoRex.UltimateFun:raw/raplus_rmb_entxt", UltimateFun.rawResourceName("/a+b.txt", "en"));
        assertEquals("en", text(fun.getResourceAsStream("/a+b.txt")));
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("en", text(fun.getResourceAsStream("/a+b.txt")));
        } finally {
            Locale.setDefault(before);
        }
        assertNull(fun.getResourceAsStream("/none.txt"));

        UltimateFun.resourcePrefix = "";
        assertNull(fun.openContentResource("/snd0"));
        assertEquals("snd0", text(CLevel.openResource("/snd0")));
        UltimateFun.resourcePrefix = "lv_";
        try {
            assertEquals("lv", text(fun.openContentResource("/snd0")));
            assertEquals("lv", text(CLevel.openResource("/snd0")));
            assertEquals("snd1", new String(CLevel.loadResource("snd1", false), "UTF-8"));
            assertNull(CLevel.loadResource("none", false));
        } finally {
            UltimateFun.resourcePrefix = "";
        }
    }

    @Test
    public void menuIsBuiltFromTheLevelRecordsAndReportsThePick() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        ResultReporter.fieldOffsets = new int[91];
        // field 85 (item count) is the second field of the menu record, 89 and 90 (image, id) of an item
        ResultReporter.fieldOffsets[85] = 1;
        ResultReporter.fieldOffsets[89] = 1;
        ResultReporter.fieldOffsets[90] = 2;
        for (int f = 0; f <= 6; f++) ResultReporter.fieldOffsets[f] = f;
        DataTable.values = new int[] {
            1,                      // record 0, the level: field 86 names record 1
            2,                      // record 1: field 87 names the menu, record 2
            3, 1,                   // record 2, the menu: items in array record 3, one enabled
            1, 4,                   // record 3: an array of one, record 4
            5, 6, 42,               // record 4, an item: title record 5, image record 6, id 42
            7,                      // record 5, a title: field 14 names string record 7
            1, 1, 1, 4, 4, 0, 0,    // record 6, an image: level image 1, one layer, 4 x 4
            2, 'G', 'o'             // record 7, the string "Go"
        };
        DataTable.offsets = new int[] {0, 1, 2, 4, 6, 9, 10, 17};
        CLevel.menuEnabled = true;
        try {
            RoboMenu menu = new RoboMenu(fun);
            fun.buildMenu(menu);
            assertEquals(1, menu.size());
            MenuItem item = menu.getItem(0);
            assertEquals("Go", item.getTitle().toString());
            assertEquals(42, item.getItemId());
            Bitmap icon = ((BitmapDrawable) item.getIcon()).getBitmap();
            assertEquals(0xff2e7d32, icon.getPixel(1, 1));
            assertFalse(fun.onOptionsItemSelected(item));
            assertEquals(42, ResultReporter.selectedMenuItem);

            fun.openBrowser("https://example.test/");
            fun.buildMenu(menu);
            assertEquals(UltimateFun.cancelLabel, menu.getItem(0).getTitle().toString());
            assertTrue(fun.onOptionsItemSelected(new RoboMenuItem(1)));
            assertFalse(UltimateFun.browserShown);
        } finally {
            CLevel.menuEnabled = false;
        }
    }
}
