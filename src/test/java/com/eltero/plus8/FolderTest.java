/*
 * Robolectric tests of folders and edit mode in Home. makeFolder builds a folder from labelled
 * icons through the page fragment's createFolder, container gets the folder's IconContainer, and
 * back sends a Back key press; makeFolder and back run Launch.settle afterwards. The tests check
 * that a tap opens a folder and scales the page, that its apps launch, and that Back or a second
 * tap closes it. Others check that a long press enters edit mode with one extra page and wobbling
 * icons, and that a rename is cut to eleven characters while an empty field keeps the old name.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Folders open and close, edit mode starts on a long press and ends on Back. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    static IconLayout makeFolder(IconPageFragment page, String... labels) {
        ArrayList<IconLayout> icons = new ArrayList<IconLayout>();
        for (String label : labels)
            icons.add(Launch.icon(page, label));
        IconLayout folder = page.createFolder(icons);
        Launch.settle();
        return folder;
    }

    static IconContainer container(IconLayout folder) {
        // The IconContainer is the first child of icon_container, where IconLayout.setEntry adds
        // it for a folder entry.
        return (IconContainer) ((ViewGroup) folder.findViewById(R.id.icon_container)).getChildAt(0);
    }

    static void back(Home home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.settle();
    }

    @Test
    public void tapOpensFolderItsAppsLaunchAndBackClosesIt() {
        Home home = Launch.start().get();
        IconPageFragment page = Launch.page(0);
        IconLayout folder = makeFolder(page, "Clock", "Email");
        IconContainer container = container(folder);
        assertEquals(2, container.adapter.fragments.get(0).icons.size());

        folder.performClick();
        Launch.settle();
        assertTrue(page.folderOpen);
        // The page is scaled by the inverse of the container's scale, so the two scales multiply
        // to 1; for example, a container at 0.25 gives the page a scale of 4.
        assertEquals(1 / container.getScaleX(), page.pageContainer.getScaleX(), 0.01);
        // The open folder's title is the first child of bigFolderContainer and shows the entry's
        // name.
        assertEquals(folder.entry.name, ((TextView) Home.bigFolderContainer.getChildAt(0)).getText().toString());

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Index 1 is Email, the second label passed to makeFolder.
        container.adapter.fragments.get(0).icons.get(1).performClick();
        assertEquals("com.android.email", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        back(home);
        assertFalse(page.folderOpen);
        assertEquals(1f, page.pageContainer.getScaleX(), 0.01);
        // After Back closed the folder, the first tap opens it and the second closes it again.
        folder.performClick();
        Launch.settle();
        folder.performClick();
        Launch.settle();
        assertFalse(page.folderOpen);
    }

    @Test
    public void longPressStartsEditModeAndBackLeavesIt() {
        Home home = Launch.start().get();
        IconPageFragment page = Launch.page(0);
        int pages = MyApplication.getInstance().pagerAdapter.getCount();
        Launch.icon(page, "Weather").performLongClick();
        Launch.settle();
        assertTrue(MyApplication.getInstance().editMode);
        // Edit mode adds one page to the pager, and leaving edit mode removes it.
        assertEquals(pages + 1, MyApplication.getInstance().pagerAdapter.getCount());
        // Clock is checked rather than the pressed icon, showing that the wobble from
        // IconLayout.startEditing reaches other icons too.
        assertNotNull(Launch.icon(page, "Clock").getInnerWrapper().getAnimation());
        assertNotNull(Launch.icon(page, "Weather"));

        back(home);
        assertFalse(MyApplication.getInstance().editMode);
        assertEquals(pages, MyApplication.getInstance().pagerAdapter.getCount());
        assertNull(Launch.icon(page, "Clock").getInnerWrapper().getAnimation());
    }

    @Test
    public void folderRenamedInEditModeKeepsElevenCharactersAndAnEmptyFieldKeepsTheName() {
        Home home = Launch.start().get();
        IconPageFragment page = Launch.page(0);
        IconLayout folder = makeFolder(page, "Clock", "Email");
        String name = folder.entry.name;
        // The long press on another icon enters edit mode, so the folder tap below shows the name
        // field as the title.
        Launch.icon(page, "Weather").performLongClick();
        folder.performClick();
        Launch.settle();
        assertEquals(page.folderNameEdit, Home.bigFolderContainer.getChildAt(0));
        // An empty field when the folder closes leaves the old name in place.
        page.folderNameEdit.setText("");
        back(home);
        assertEquals(name, folder.entry.name);

        folder.performClick();
        Launch.settle();
        page.folderNameEdit.setText("Games and puzzles");
        back(home);
        // "Games and puzzles" is cut to its first eleven characters, "Games and p".
        assertEquals("Games and p", folder.entry.name);
        TextView label = (TextView) folder.findViewById(R.id.label);
        // After the rename the label is still a child of the inner wrapper and shows the new name.
        assertEquals(folder.getInnerWrapper(), label.getParent());
        assertEquals("Games and p", label.getText().toString());
    }
}
