/*
 * Robolectric tests of the gallery tab in MainActivity and of GalleryPreviewActivity, run on small
 * files written into the save folder with chosen modification times. image writes each file,
 * openGallery selects the tab and waits until its loading view hides, and tap and menu then drive
 * the grid and the toolbar. started takes the intent each action launched. The folder is listed
 * off the main thread, so waitFor polls with real sleeps between looper idles. The helpers find
 * the gallery fragment by its tab tag and read its views by id, so each needs the fragment's view
 * to exist.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.gallery.FileListLoader;
import com.solnolia.app.easyscreenshot.ui.gallery.GalleryFragment;
import com.solnolia.app.easyscreenshot.ui.gallery.ImageFileListAdapter;
import com.solnolia.app.easyscreenshot.ui.gallery.preview.GalleryPreviewActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The gallery tab and the gallery preview, on image files written to the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Advances the main looper's clock by millis, running the tasks that fall due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The folder is listed on a background thread, so this idles the main looper until it holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds: each sleeps 10 ms of real time for the background listing and then
        // idles 100 ms of looper time; if the condition still fails the assertion ends the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File image(String name, long minutesAgo) throws Exception {
        // Five bytes are written, not a real image; the preview's info dialog later reports this
        // size as "5 B".
        File file = new File(AppUtils.getSaveFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        // The current time is cut to whole seconds, for example 1234567 ms becomes 1234000, so a
        // file system that keeps seconds only stores the exact value; 30 minutes ago subtracts
        // 1,800,000 ms, and setLastModified returning false fails the test.
        assertTrue(file.setLastModified(System.currentTimeMillis() / 1000 * 1000 - minutesAgo * 60_000));
        return file;
    }

    private static MainActivity openGallery() throws InterruptedException {
        // action_item2 is the bottom navigation item that shows the gallery fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(activity, R.id.action_item2);
        return activity;
    }

    /**
     * Selecting the gallery item also waits until its loading view hides; other items only idle
     * 100 ms.
     */
    private static void tab(MainActivity activity, int item) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle(100);
        if (item == R.id.action_item2) {
            waitFor(() -> !shown(activity, R.id.loading));
        }
    }

    /**
     * Reads visibility inside the gallery fragment's view, so it needs the fragment attached with
     * a view.
     */
    private static boolean shown(Activity activity, int id) {
        return gallery(activity).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Tab fragments are tagged with their MainActivity.Tab enum name.
     */
    private static GalleryFragment gallery(Activity activity) {
        return (GalleryFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.gallery.name());
    }

    private static RecyclerView grid(Activity activity) {
        return gallery(activity).getView().findViewById(R.id.recycler_view);
    }

    private static ImageFileListAdapter adapter(Activity activity) {
        return (ImageFileListAdapter) grid(activity).getAdapter();
    }

    /**
     * The holder exists only for laid-out positions, so this is used for tiles already on screen.
     */
    private static View tile(Activity activity, int position) {
        return grid(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks go to the tile's content image rather than the tile view, and 100 ms of idle lets the
     * click's effects run.
     */
    private static void tap(Activity activity, int position, boolean longPress) {
        View content = tile(activity, position).findViewById(R.id.imgv_content);
        if (longPress) {
            content.performLongClick();
        } else {
            content.performClick();
        }
        idle(100);
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /**
     * Chooses the option from the toolbar's menu, as a user does; fails if the menu lacks it.
     */
    private static void menu(Activity activity, int id) {
        // Idling first lets a pending menu change settle before the menu is read, and again after
        // so the chosen action's effects run.
        idle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(id));
        menu.performIdentifierAction(id, 0);
        idle(100);
    }

    /**
     * True while the toolbar menu holds the item, which is how the tests tell whether selection
     * mode is on.
     */
    private static boolean hasMenu(Activity activity, int id) {
        idle(100);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    /**
     * Removes and returns the next activity the page started, or null when it started none.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Images are listed newest first (b 10, c 20, a 30 minutes ago), c.JPEG counts despite its
     * upper-case extension, and notes.txt is left out.
     */
    @Test
    public void galleryListsNewestImagesOpensPreviewAndSelects() throws Exception {
        File a = image("a.png", 30);
        File b = image("b.jpg", 10);
        File c = image("c.JPEG", 20);
        image("notes.txt", 0);
        MainActivity activity = openGallery();
        assertTrue(shown(activity, R.id.success));
        assertEquals(Arrays.asList(b, c, a), adapter(activity).getItems());

        tap(activity, 1, false);
        Intent preview = started(activity);
        assertEquals(GalleryPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets every listed path in grid order plus the tapped position 1.
        assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()), preview.getStringArrayListExtra("BUNDLE_KEY_FILE_LIST"));
        assertEquals(1, preview.getIntExtra("BUNDLE_KEY_POS", -1));

        // long press starts selection; taps then toggle instead of opening the preview
        assertFalse(hasMenu(activity, R.id.action_select_all));
        // The long press selects tile 0; the two taps on tile 1 check it and uncheck it again, so
        // only tile 0 remains and nothing is opened.
        tap(activity, 0, true);
        tap(activity, 1, false);
        tap(activity, 1, false);
        assertNull(started(activity));
        assertEquals("1 selected", title(activity));
        assertEquals(View.VISIBLE, tile(activity, 0).findViewById(R.id.imgv_checked).getVisibility());
        assertEquals(View.GONE, tile(activity, 1).findViewById(R.id.imgv_checked).getVisibility());
        menu(activity, R.id.action_select_all);
        assertEquals("3 selected", title(activity));

        menu(activity, R.id.action_share);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(adapter(activity).getItems().get(i).getName(), uris.get(i).getLastPathSegment());
        }
        assertNull(started(activity));

        // Tapping tile 0 unchecks b, so the delete removes only c and a; deleting ends selection
        // and restores the tab title.
        tap(activity, 0, false);
        menu(activity, R.id.action_delete);
        waitFor(() -> adapter(activity).getItemCount() == 1);
        assertTrue(b.exists());
        assertFalse(a.exists() || c.exists());
        assertEquals(activity.getString(R.string.tab_title_gallery), title(activity));
        assertFalse(hasMenu(activity, R.id.action_select_all));

        // reselecting the tab, or leaving it, ends selection
        tap(activity, 0, true);
        assertTrue(hasMenu(activity, R.id.action_select_all));
        // Selecting the gallery item again while on it clears the checks and the selection menu.
        tab(activity, R.id.action_item2);
        assertEquals(activity.getString(R.string.tab_title_gallery), title(activity));
        assertEquals(0, adapter(activity).getCheckedCount());
        assertFalse(hasMenu(activity, R.id.action_select_all));
        tap(activity, 0, true);
        tab(activity, R.id.action_item1);
        assertEquals(0, adapter(activity).getCheckedCount());
        assertFalse(hasMenu(activity, R.id.action_select_all));
    }

    /**
     * A folder with only a text file shows the empty view; a failing loader shows the error view
     * with its message, and retry reloads with the working loader.
     */
    @Test
    public void galleryShowsEmptyAndErrorViewsAndRetryReloads() throws Exception {
        image("notes.txt", 0);
        MainActivity activity = openGallery();
        assertTrue(shown(activity, R.id.empty));
        assertFalse(shown(activity, R.id.success));

        // a loader that fails, put into the fragment's presenter; coming back to the tab reloads
        Field presenterField = GalleryFragment.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        Object presenter = presenterField.get(gallery(activity));
        Field loaderField = presenter.getClass().getDeclaredField("loader");
        loaderField.setAccessible(true);
        Object loader = loaderField.get(presenter);
        loaderField.set(presenter, (FileListLoader) (dir, callback) -> callback.onError(new Exception("disk gone")));
        // Leaving the tab and coming back is what makes the fragment load again, now through the
        // failing loader.
        tab(activity, R.id.action_item1);
        tab(activity, R.id.action_item2);
        assertTrue(shown(activity, R.id.error));
        assertFalse(shown(activity, R.id.empty));
        assertEquals("disk gone", ((TextView) activity.findViewById(R.id.tv_details)).getText().toString());

        // The real loader is restored before retry, and the new file gives the list one item.
        loaderField.set(presenter, loader);
        File shot = image("shot.png", 1);
        activity.findViewById(R.id.btn_retry).performClick();
        // Retry shows the loading view at once, before the background listing ends.
        assertTrue(shown(activity, R.id.loading));
        waitFor(() -> shown(activity, R.id.success));
        assertFalse(shown(activity, R.id.error));
        assertEquals(Arrays.asList(shot), adapter(activity).getItems());

        // a result that comes after the fragment's view is gone changes nothing
        GalleryFragment fragment = gallery(activity);
        // Once the fragment is detached its view is gone; showImages is then called directly and
        // the test only requires that it returns without throwing.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.showImages(Collections.emptyList());
    }

    /**
     * The intent the gallery started opens the preview, at the tapped index 1 with a title of
     * position over count.
     */
    @Test
    public void previewPagesShowsInfoStartsIntentsAndDeletes() throws Exception {
        File a = image("a.png", 30);
        File b = image("b.png", 20);
        File c = image("c.png", 10);
        MainActivity main = openGallery();
        tap(main, 1, false);
        Activity preview = Robolectric.buildActivity(GalleryPreviewActivity.class, started(main)).setup().get();
        idle(100);
        ViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title(preview));
        // Page index 2 is a, the oldest file, so the actions below all act on a.png.
        pager.setCurrentItem(2);
        idle(100);
        assertEquals("3/3", title(preview));

        menu(preview, R.id.action_info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getAbsolutePath(), ((TextView) info.findViewById(R.id.tv_path)).getText().toString());
        assertEquals("5 B", ((TextView) info.findViewById(R.id.tv_size)).getText().toString());
        // The expected date uses the default locale and time zone, as the dialog's text is
        // expected to.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(a.lastModified()),
                ((TextView) info.findViewById(R.id.tv_date)).getText().toString());

        menu(preview, R.id.action_crop);
        Intent crop = started(preview);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("a.png", crop.getData().getLastPathSegment());
        menu(preview, R.id.action_edit);
        Intent edit = started(preview);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("a.png", edit.getData().getLastPathSegment());
        menu(preview, R.id.action_share);
        Intent share = started(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("a.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // delete asks first; on OK the file goes, the pager steps back and the gallery drops it
        pager.setCurrentItem(1);
        idle(100);
        menu(preview, R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(b.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(b.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", title(preview));
        assertEquals(Arrays.asList(c, a), adapter(main).getItems());
        assertEquals(2, grid(main).getChildCount());

        // deleting the last two leaves no page, and the preview closes
        for (int left = 2; left > 0; left--) {
            assertFalse(preview.isFinishing());
            menu(preview, R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        }
        assertFalse(a.exists() || c.exists());
        assertTrue(preview.isFinishing());
    }
}
