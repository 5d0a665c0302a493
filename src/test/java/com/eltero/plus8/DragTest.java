/*
 * Robolectric tests that drag launcher icons in edit mode by sending drag events by hand. pick
 * enters edit mode if needed, starts the drag through the icon's fragment and sends
 * ACTION_DRAG_STARTED from the root view. hover and drop then send entered, location, drop and
 * ended events to a chosen view. Every event carries the shared static dragged as its local state,
 * so pick must run before the other helpers. The tests cover reordering by dropping at an icon's
 * edge, making and filling folders by dropping on an icon's centre, paging through the edge zones,
 * overflow of full pages, and the dock.
 */
package com.eltero.plus8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.View;

import com.eltero.plus8.launcher.Home;
import com.eltero.plus8.launcher.IconContainer;
import com.eltero.plus8.launcher.IconLayout;
import com.eltero.plus8.launcher.IconPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

/** Icons dragged in edit mode, with the drag events Android sends to the views under them. */
@RunWith(RobolectricTestRunner.class)
public class DragTest {
    /**
     * Set by pick and sent by send as every event's local state, so it always holds the icon
     * picked most recently.
     */
    static IconLayout dragged;

    // A long press starts edit mode; then the first move starts the drag as PressTimerTouchListener
    // does, and Android tells every view that a drag started.
    static void pick(IconLayout icon) {
        // A long click is sent only outside edit mode, so several picks in one session long-press
        // only once.
        if (!MyApplication.getInstance().editMode)
            icon.performLongClick();
        Launch.settle();
        icon.getIconFragment().startIconDrag(icon);
        dragged = icon;
        // Sent from the root view so that it reaches the whole hierarchy, as the system does when
        // a drag starts.
        send(icon.getRootView(), DragEvent.ACTION_DRAG_STARTED, 0, 0);
    }

    static void send(View view, int action, float x, float y) {
        view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(dragged).build());
        Launch.settle();
    }

    static void hover(View view, float x, float y) {
        // ENTERED comes before LOCATION, the order in which Android reports a drag moving onto a
        // view.
        send(view, DragEvent.ACTION_DRAG_ENTERED, x, y);
        send(view, DragEvent.ACTION_DRAG_LOCATION, x, y);
    }

    static void drop(View view, float x, float y) {
        send(view, DragEvent.ACTION_DROP, x, y);
        // ENDED goes to the root after the target has handled the drop, so every view that saw
        // STARTED learns that the drag is over.
        send(view.getRootView(), DragEvent.ACTION_DRAG_ENDED, x, y);
    }

    @Test
    public void iconHeldAtTheEdgeOfAnotherTakesItsPlace() {
        Launch.start();
        IconPageFragment page = Launch.page(0);
        IconLayout weather = Launch.icon(page, "Weather");
        IconLayout email = Launch.icon(page, "Email");
        pick(weather);
        // x = 1 is the left edge of Email's cell, which reorders the icons; the next test drops at
        // the centre instead and gets a folder.
        hover(email, 1, email.getHeight() / 2f);
        drop(email, 1, email.getHeight() / 2f);
        assertEquals(weather, page.icons.get(1));
        assertEquals(email, page.icons.get(2));
        // Index 2 is the third column of the first row, so Email's x is 2 cell widths plus the
        // page margin, within 1 pixel.
        assertEquals(email.cellWidth * 2 + Home.getLayoutMetrics().getMargin(false), email.getX(), 1);
    }

    @Test
    public void appDroppedOnAnotherAppMakesAFolderInItsPlace() {
        Launch.start();
        IconPageFragment page = Launch.page(0);
        IconLayout email = Launch.icon(page, "Email");
        pick(Launch.icon(page, "Weather"));
        // Dropping at Email's centre, not its edge, merges the two apps into a folder.
        hover(email, email.getWidth() / 2f, email.getHeight() / 2f);
        drop(email, email.getWidth() / 2f, email.getHeight() / 2f);
        IconLayout folder = page.icons.get(1);
        assertTrue(folder.isFolder());
        assertTrue(folder.entry.name.matches("Folder \\d+"));
        assertEquals(2, FolderTest.container(folder).adapter.fragments.get(0).icons.size());
        // The folder takes index 1, where Email was, and two apps became one icon, so the page
        // goes from 7 icons to 6.
        assertEquals(6, page.icons.size());
    }

    @Test
    public void appGoesIntoAFolderUntilItsPageHoldsNineAndComesOutOntoThePage() {
        for (int i = 0; i < 8; i++)
            Launch.install("com.example.extra" + i, "Extra " + i);
        Launch.start();
        IconPageFragment page = Launch.page(0);
        IconLayout folder = FolderTest.makeFolder(page, "Clock", "Email");
        IconPageFragment inside = FolderTest.container(folder).adapter.fragments.get(0);
        float x = folder.getWidth() / 2f, y = folder.getHeight() / 2f;
        for (int i = 0; i < 8; i++) {
            pick(Launch.icon(page, "Extra " + i));
            hover(folder, x, y);
            drop(folder, x, y);
            if (i == 0) { // the next drop, at the folder's edge, moves an app beside it
                IconLayout recipes = Launch.icon(page, "Recipes");
                pick(recipes);
                // x = 1 is the folder's left edge, so Recipes goes just before the folder instead
                // of into it.
                hover(folder, 1, y);
                drop(folder, 1, y);
                // Still three inside: Clock, Email and Extra 0; Recipes did not go in.
                assertEquals(3, inside.icons.size());
                assertEquals(page.icons.indexOf(folder) - 1, page.icons.indexOf(recipes));
            }
        }
        // Clock and Email plus seven extras make nine, so the eighth extra, the last one dragged,
        // stays on the page.
        assertEquals(9, inside.icons.size());
        assertTrue(inside.icons.contains(dragged) == false);
        assertTrue(page.icons.contains(dragged));

        // The folder is opened so that one of its inner icons can be picked out of it.
        folder.performClick();
        Launch.settle();
        IconLayout out = inside.icons.get(2);
        pick(out);
        float middle = page.pageContainer.getWidth() / 2f, bottom = page.pageContainer.getHeight() - 5;
        // The drop point is near the bottom middle of the page container, below the icons, which
        // moves the app onto the outer page.
        hover(page.pageContainer, middle, bottom);
        send(page.pageContainer, DragEvent.ACTION_DRAG_LOCATION, middle, bottom);
        drop(page.pageContainer, middle, bottom);
        assertEquals(page, out.getIconFragment());
        assertEquals(8, inside.icons.size());
    }

    @Test
    public void heldAtThePageEdgeThePagerMovesAndAPagePastSixteenPushesItsLastIconOn() {
        for (int i = 0; i < 12; i++)
            Launch.install("com.example.app" + i, "App " + (10 + i));
        Launch.start();
        IconPageFragment first = Launch.page(0), second = Launch.page(1);
        // The first page is already at 16 before the drag, so the drop below has to push one icon
        // onto the next page.
        assertEquals(16, first.icons.size());
        Home.pager.setCurrentItem(1);
        pick(second.icons.get(0));
        // Entering the left drop zone of the second page scrolls the pager back to the first page.
        send(second.leftDropZone, DragEvent.ACTION_DRAG_ENTERED, 1, 100);
        assertEquals(0, Home.pager.getCurrentItem());

        IconLayout target = first.icons.get(0), last = first.icons.get(15);
        hover(target, 1, target.getHeight() / 2f);
        // Dropping at the first icon's left edge inserts the dragged icon at index 0, and the old
        // last icon moves to the front of the second page.
        drop(target, 1, target.getHeight() / 2f);
        assertEquals(dragged, first.icons.get(0));
        assertEquals(16, first.icons.size());
        assertEquals(last, second.icons.get(0));
    }

    @Test
    public void iconPushedOffTheLastFullPageGoesOntoANewPage() {
        for (int i = 0; i < 9; i++)
            Launch.install("com.example.extra" + i, "Extra " + i);
        Home home = Launch.start().get();
        IconPageFragment first = Launch.page(0);
        // Sixteen drags move icons from the first page to the second: the first onto its empty
        // area, the rest at the edge of its first icon, so the second page ends with 16.
        for (int i = 0; i < 16; i++) {
            pick(first.icons.get(0));
            IconPageFragment last = Launch.page(1);
            View target = i == 0 ? last.pageContainer : last.icons.get(0);
            float x = i == 0 ? target.getWidth() / 2f : 1, y = i == 0 ? target.getHeight() - 5 : 5;
            hover(target, x, y);
            drop(target, x, y);
        }
        // Chess is the dock's fourth app; pushed is the second page's last icon, which should move
        // to a new third page when Chess goes in at the front.
        IconLayout chess = (IconLayout) home.dock.getApplications().get(3), pushed = Launch.page(1).icons.get(15);
        pick(chess);
        hover(Launch.page(1).icons.get(0), 1, 5);
        drop(Launch.page(1).icons.get(0), 1, 5);
        assertEquals(chess, Launch.page(1).icons.get(0));
        assertEquals(16, Launch.page(1).icons.size());
        assertEquals(pushed, Launch.page(2).icons.get(0));
    }

    @Test
    public void pageEmptiedByADragGoesAndTheDockStays() {
        Home home = Launch.start().get();
        IconLayout weather = Launch.icon(Launch.page(0), "Weather");
        // i runs 1, then 0: Weather moves onto the page that edit mode adds, then back to the
        // first page, leaving the added page empty.
        for (int i = 1; i >= 0; i--) {
            pick(weather);
            IconPageFragment to = Launch.page(i);
            float middle = to.pageContainer.getWidth() / 2f, bottom = to.pageContainer.getHeight() - 5;
            hover(to.pageContainer, middle, bottom);
            drop(to.pageContainer, middle, bottom);
            // Back leaves edit mode in each round, which is when the pager drops its added page.
            FolderTest.back(home);
            assertEquals(to, weather.getIconFragment());
        }
        // Only the first page is left, and the dock still holds four apps.
        assertEquals(1, MyApplication.getInstance().pagerAdapter.getCount());
        assertEquals(4, home.dock.getApplications().size());
    }

    @Test
    public void dockTakesIconsCentredInItsFourSlots() {
        Home home = Launch.start().get();
        IconPageFragment page = Launch.page(0);
        IconLayout chess = (IconLayout) home.dock.getApplications().get(3);
        pick(chess);
        float middle = page.pageContainer.getWidth() / 2f, bottom = page.pageContainer.getHeight() - 5;
        hover(page.pageContainer, middle, bottom);
        drop(page.pageContainer, middle, bottom);
        assertEquals(page, chess.getIconFragment());
        // With Chess gone, the dock's three apps are centred in four slots of width / 4, so the
        // first starts half a slot in.
        int slot = home.dock.getWidth() / 4;
        assertEquals(slot / 2, home.dock.getApplications().get(0).getLeft());

        IconLayout weather = Launch.icon(page, "Weather");
        pick(weather);
        // Near the dock's right edge, so Weather goes into the fourth slot.
        hover(home.dock, home.dock.getWidth() - 2, home.dock.getHeight() - 5);
        drop(home.dock, home.dock.getWidth() - 2, home.dock.getHeight() - 5);
        assertEquals(weather, home.dock.getApplications().get(3));
        // Once the dock is full again, the first app starts at x 0.
        assertEquals(0, home.dock.getApplications().get(0).getLeft());
    }
}
